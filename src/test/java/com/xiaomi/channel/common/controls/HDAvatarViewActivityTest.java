/*
 * Opens two image-showing screens with Robolectric: the high-definition avatar viewer, given a
 * list of avatar URLs and a start index, and the upgrade introduction, whose page image must get
 * decoded. find is a depth-first search of the view tree, used to reach the introduction's first
 * MultiTouchView.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.ui.UpgradeIntroductionActivity;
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
        urls.add("http://127.0.0.1/a1.jpg");
        urls.add("http://127.0.0.1/a2.jpg");
        // as ViewHDAvatarClickListener sends it, with the avatar list given
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HDAvatarViewActivity.class);
        intent.putExtra(HDAvatarViewActivity.EXTRA_BED, new BuddyEntryDetail(entry));
        // Index 1, the second of the two URLs, is the avatar tapped.
        intent.putExtra(HDAvatarViewActivity.EXTRA_AVATAR_INDEX, 1);
        intent.putStringArrayListExtra(HDAvatarViewActivity.EXTRA_URL_LIST, urls);
        HDAvatarViewActivity activity = Robolectric.buildActivity(HDAvatarViewActivity.class, intent).setup().get();
        // The viewer stays open when given an entry, an index and a list.
        assertFalse(activity.isFinishing());
        // One item per URL in the list.
        assertEquals(2, activity.items.length);
        assertEquals(1, activity.currentIndex);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theUpgradeIntroductionShowsItsPageImages() {
        // its pages are image viewers made from the app's image resources
        UpgradeIntroductionActivity activity = Robolectric.buildActivity(UpgradeIntroductionActivity.class).setup().get();
        // The first MultiTouchView in the decor view's tree, in depth-first order.
        MultiTouchView image = find(activity.getWindow().getDecorView(), MultiTouchView.class);
        // The drawable is not checked at once; the test waits until it is set.
        Start.waitFor("the page image decoded", () -> image.getDrawable() != null);
    }

    /**
     * Returns view itself if it is a T, else the first match among its descendants, children taken
     * in index order and each subtree searched fully before the next; null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
