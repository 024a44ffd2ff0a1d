/*
 * Stores the outcome of a validation setting call in the default shared preferences.
 */
package com.xiaomi.channel.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.channel.sync.SettingCallback;

class ValidationPrefListener implements SettingCallback {
    final XMTabActivity activity;

    ValidationPrefListener(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void onComplete(boolean success) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        // Success sets both flags. Failure sets only pref_validation to false and leaves
        // pref_verify_inited as it was.
        if (success) {
            edit.putBoolean("pref_validation", true);
            edit.putBoolean("pref_verify_inited", true);
        } else {
            edit.putBoolean("pref_validation", false);
        }
        // commit writes synchronously, so the values are saved before the callback returns.
        edit.commit();
    }
}
