/*
 * Completes a change to the searchable privacy setting once the update reports back. The progress
 * dialog is dismissed in both outcomes. Success shows a toast and a summary matching enabled.
 * Failure reverts the checkbox and the stored "pref_searchable" value to the opposite of enabled
 * and shows an alert.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.xiaomi.channel.sync.SettingCallback;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

class PreferencesSearchableCallback implements SettingCallback {
    final PreferencesActivity activity;
    final ProgressDialog dialog;
    final boolean enabled;
    final Preference preference;

    PreferencesSearchableCallback(PreferencesActivity activity, ProgressDialog dialog, boolean enabled,
            Preference preference) {
        this.activity = activity;
        this.dialog = dialog;
        this.enabled = enabled;
        this.preference = preference;
    }

    @Override
    public void onComplete(boolean success) {
        dialog.dismiss();
        if (success) {
            Toast.makeText(activity, R.string.namecard_updating_succeeded, Toast.LENGTH_SHORT).show();
            if (enabled) {
                preference.setSummary(R.string.pref_privacy_searchable_desc);
            } else {
                preference.setSummary(R.string.pref_privacy_unsearchable_desc);
            }
        } else {
            ((CheckBoxPreference) preference).setChecked(!enabled);
            // The widget and the stored flag are both rolled back so they agree again. For
            // example, enabled true restores false in each.
            MLPreferenceUtils.putBoolean(activity, "pref_searchable", !enabled);

            AlertDialog.Builder notice = new AlertDialog.Builder(activity);
            notice.setMessage(R.string.namecard_updating_failed);
            notice.setPositiveButton(R.string.ok_button, null);
            notice.show();
        }
    }
}
