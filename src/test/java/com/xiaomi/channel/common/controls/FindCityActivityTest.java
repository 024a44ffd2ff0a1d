package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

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
public class FindCityActivityTest {

    @Test
    public void opensOnTheProvinceList() {
        // NameCardActivity starts it for a result with a bare intent
        FindCityActivity activity = Robolectric.buildActivity(FindCityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindCityActivity.class)).setup().get();
        assertEquals(0, activity.level);
    }
}
