package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MLPreferenceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logOffAndNightModeKeepTheServiceDown() {
        assertFalse(MLPreferenceUtils.isServiceDisabled(context));
        MLPreferenceUtils.setLoggedOff(context, true);
        assertTrue(MLPreferenceUtils.isLoggedOff(context));
        assertTrue(MLPreferenceUtils.isPreferenceSet(context));
        assertTrue(MLPreferenceUtils.isServiceDisabled(context));
        MLPreferenceUtils.setLoggedOff(context, false);
        assertFalse(MLPreferenceUtils.isLoggedOff(context));
        MLPreferenceUtils.setNightMode(context, true);
        assertTrue(MLPreferenceUtils.isServiceDisabled(context));
    }

    @Test
    public void notifyModesReadListPreferenceStrings() {
        // vibrate and ring until the user picks a mode
        assertEquals(3, MLPreferenceUtils.getMessageNotifyMode(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_bump_notification", "2")
                .putString("pref_msg_notification", "none").commit();
        assertEquals(2, MLPreferenceUtils.getPplNotifyMode(context));
        assertEquals(3, MLPreferenceUtils.getMessageNotifyMode(context));
    }

    @Test
    public void friendVerifyMapsBothWays() {
        assertEquals(4, MLPreferenceUtils.toConfirmFriendValue("DENY"));
        assertEquals("DENY", MLPreferenceUtils.toVerifyPreference(4));
        // unknown values fall back to the default mode
        assertEquals(1, MLPreferenceUtils.toConfirmFriendValue("?"));
        assertEquals("ALLOW", MLPreferenceUtils.toVerifyPreference(9));
    }
}
