package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ControlsTestApplication.class)
public class BackgroundSelectActivityTest {

    @Test
    public void opensForTheRequestedSize() {
        // as BackgroundSelectClickListener2 sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundSelectActivity.class);
        intent.putExtra(BackgroundSelectActivity.EXTRA_SIZE_TYPE, BackgroundSelectActivity.SIZE_TYPE_WW);
        intent.putExtra(BackgroundSelectActivity.EXTRA_CURRENT_USED_PATH, "");
        BackgroundSelectActivity activity = Robolectric.buildActivity(BackgroundSelectActivity.class, intent)
                .setup().get();
        assertEquals(BackgroundSelectActivity.SIZE_TYPE_WW, activity.sizeType);
    }
}
