/*
 * Checks that the background preview pages through the static
 * BackgroundSelectActivity.backgroundItems list from the index given in its intent, and keeps that
 * page when the activity is recreated. Both tests share the static list, so it is cleared after
 * each test and again before the first test fills it.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class PreviewBackgroundActivityTest {

    @After
    public void clearItems() {
        // Items left in the static list would add to the page count of the next test.
        BackgroundSelectActivity.backgroundItems.clear();
    }

    @Test
    public void pagesThroughTheLocalBackgroundsFromTheTappedOne() {
        BackgroundSelectActivity.backgroundItems.clear();
        BackgroundSelectActivity.backgroundItems.add(new BackgroundSelectActivity.BkgImgObj("a.jpg", "", 1L, 2));
        BackgroundSelectActivity.backgroundItems.add(new BackgroundSelectActivity.BkgImgObj("b.jpg", "", 2L, 2));
        // as OpenPreviewItemClickListener sends it for the second local item
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewBackgroundActivity.class);
        // Index 1 below is the second of the two items.
        intent.putExtra("extra_current_tab", 0);
        intent.putExtra("extra_current_index", 1);
        intent.putExtra("extra_current_size_type", 2);
        intent.putExtra("extra_current_bkg_path", "");
        PreviewBackgroundActivity activity = Robolectric.buildActivity(PreviewBackgroundActivity.class, intent)
                .setup().get();
        // Two items give two pages.
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    // The device is turned while a background is previewed: the system builds the pages again.
    @Test
    public void thePreviewOutlivesTurningTheDevice() {
        BackgroundSelectActivity.backgroundItems.add(new BackgroundSelectActivity.BkgImgObj("a.jpg", "", 1L, 2));
        BackgroundSelectActivity.backgroundItems.add(new BackgroundSelectActivity.BkgImgObj("b.jpg", "", 2L, 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewBackgroundActivity.class);
        intent.putExtra("extra_current_tab", 0);
        intent.putExtra("extra_current_index", 1);
        // Only tab and index are passed here; the other extras are left unset.
        ActivityController<PreviewBackgroundActivity> controller =
                Robolectric.buildActivity(PreviewBackgroundActivity.class, intent).setup();
        // recreate tears the activity down and creates it again, as a configuration change does;
        // the static list is untouched by it.
        controller.recreate();
        // The new instance opens on the same page, index 1.
        assertEquals(1, controller.get().viewPager.getCurrentItem());
    }
}
