package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class GuideFindUniversityControlActivityTest {

    @Test
    public void opensOnTheUniversityPage() {
        // as NameCardActivity sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideFindUniversityControlActivity.class);
        intent.putExtra("extra_default", "Tech");
        GuideFindUniversityControlActivity activity = Robolectric.buildActivity(
                GuideFindUniversityControlActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}
