/*
 * Reads the nearby visibility through LbsUtils on a background thread and brings the settings
 * switch in line with the result.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel.util.MLPreferenceUtils;

class NearbySettingToggleTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
    final NearbySettingActivity settingActivity;
    final Activity activity;

    NearbySettingToggleTask(NearbySettingActivity settingActivity, Activity activity) {
        this.settingActivity = settingActivity;
        this.activity = activity;
    }

    @Override
    protected Pair<Boolean, String> doInBackground(Void... params) {
        return LbsUtils.getVisibility();
    }

    @Override
    protected void onPreExecute() {
        // The switch is disabled during the read and shows the cached preference, so the last
        // known state is visible but cannot be toggled mid-request.
        settingActivity.visibilitySwitch.setEnabled(false);
        settingActivity.visibilitySwitch.setChecked(!MLPreferenceUtils.isNearbyHidden());
    }

    @Override
    protected void onPostExecute(Pair<Boolean, String> result) {
        super.onPostExecute(result);
        // A null first means the read failed, so the switch stays disabled and second is shown as
        // a toast; otherwise first is the hidden flag, which is stored and shown inverted on the
        // switch.
        if (result.first == null) {
            settingActivity.visibilitySwitch.setEnabled(false);
            Toast.makeText(activity, result.second, Toast.LENGTH_SHORT).show();
        } else {
            MLPreferenceUtils.setNearbyHidden(result.first);
            settingActivity.visibilitySwitch.setChecked(!result.first);
            settingActivity.visibilitySwitch.setEnabled(true);
        }
    }
}
