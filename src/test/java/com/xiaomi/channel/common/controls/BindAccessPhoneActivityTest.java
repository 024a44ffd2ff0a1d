package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertTrue;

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
public class BindAccessPhoneActivityTest {

    @Test
    public void offersTheCountryCodes() {
        // BindChoiceListener starts it for a result with a bare intent
        BindAccessPhoneActivity activity = Robolectric.buildActivity(BindAccessPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindAccessPhoneActivity.class)).setup().get();
        assertTrue(activity.countrySpinner.getAdapter().getCount() > 0);
    }
}
