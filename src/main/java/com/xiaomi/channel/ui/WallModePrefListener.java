/*
 * Once a setting call succeeds, removes pref_wall_mode_s from the default shared preferences and
 * commits synchronously. On failure, the stored value is left untouched.
 */
package com.xiaomi.channel.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.channel.sync.SettingCallback;

class WallModePrefListener implements SettingCallback {
    final XMTabActivity activity;

    WallModePrefListener(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
            edit.remove("pref_wall_mode_s");
            edit.commit();
        }
    }
}
