/*
 * Opens the avatar viewer with a list of two avatar URLs and tapped index 1. It checks that the
 * screen stays open with one item per URL and is positioned on the tapped avatar.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class HDAvatarViewActivityTest {

    @Test
    public void showsEveryAvatarOfTheListFromTheTappedOne() {
        BuddyEntry entry = new BuddyEntry("1");
        ArrayList<String> urls = new ArrayList<String>();
        // Two loopback URLs; only their count and the starting index are asserted, not any loaded
        // picture.
        urls.add("http://127.0.0.1/a1.jpg");
        urls.add("http://127.0.0.1/a2.jpg");
        // as ViewHDAvatarClickListener sends it, with the avatar list given
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HDAvatarViewActivity.class);
        // The buddy entry is wrapped in BuddyEntryDetail, the form EXTRA_BED carries.
        intent.putExtra(HDAvatarViewActivity.EXTRA_BED, new BuddyEntryDetail(entry));
        intent.putExtra(HDAvatarViewActivity.EXTRA_AVATAR_INDEX, 1);
        intent.putStringArrayListExtra(HDAvatarViewActivity.EXTRA_URL_LIST, urls);
        HDAvatarViewActivity activity = Robolectric.buildActivity(HDAvatarViewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.items.length);
        assertEquals(1, activity.currentIndex);
    }
}
