package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class BackgroundSelectActivityTest {

    @After
    public void clearItems() {
        BackgroundSelectActivity.backgroundItems.clear();
    }

    @Test
    public void listsTheBackgroundsOnTheCardOfTheAskedSize() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File dir = new File(BackgroundSelectActivity.WH_DIR);
        dir.mkdirs();
        for (String name : new String[] { "a.jpg", "b.jpg" }) {
            new FileOutputStream(new File(dir, name)).close();
        }
        // as the chat screen's menu sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundSelectActivity.class);
        intent.putExtra(BackgroundSelectActivity.EXTRA_SIZE_TYPE, BackgroundSelectActivity.SIZE_TYPE_WH);
        intent.putExtra(BackgroundSelectActivity.EXTRA_CURRENT_USED_PATH, "");
        BackgroundSelectActivity activity = Robolectric.buildActivity(BackgroundSelectActivity.class, intent)
                .setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.gridView.getAdapter().getCount());
    }
}
