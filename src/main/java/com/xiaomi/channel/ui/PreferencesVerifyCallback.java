/*
 * Completes a change to the friend verification setting. The progress dialog is dismissed in both
 * outcomes, and success shows a toast. Failure writes value into the list preference and into
 * "pref_fri_varify", then shows an alert.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.xiaomi.channel.sync.SettingCallback;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

class PreferencesVerifyCallback implements SettingCallback {
    final PreferencesActivity activity;
    final ProgressDialog dialog;
    final Preference preference;
    /**
     * Written back unchanged on failure, unlike the checkbox callbacks, which store the negation
     * of enabled.
     */
    final String value;

    PreferencesVerifyCallback(PreferencesActivity activity, ProgressDialog dialog, Preference preference,
            String value) {
        this.activity = activity;
        this.dialog = dialog;
        this.preference = preference;
        this.value = value;
    }

    @Override
    public void onComplete(boolean success) {
        dialog.dismiss();
        if (success) {
            Toast.makeText(activity, R.string.namecard_updating_succeeded, Toast.LENGTH_SHORT).show();
        } else {
            ((ListPreference) preference).setValue(value);
            MLPreferenceUtils.putString(activity, "pref_fri_varify", value);

            AlertDialog.Builder notice = new AlertDialog.Builder(activity);
            notice.setMessage(R.string.namecard_updating_failed);
            notice.setPositiveButton(R.string.ok_button, null);
            notice.show();
        }
    }
}
