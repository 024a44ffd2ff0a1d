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
public class LocaleManagementActivityTest {

    @Test
    public void listsTheLanguages() {
        // PreferencesActivity opens it with a bare intent
        LocaleManagementActivity activity = Robolectric.buildActivity(LocaleManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocaleManagementActivity.class)).setup().get();
        assertTrue(activity.localeAdapter.getCount() > 0);
    }
}
