/*
 * Applies a visibility change made on the switch through LbsUtils in the background. The task
 * either confirms the change in preferences or reverts the switch to its previous state.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel.util.MLPreferenceUtils;

class NearbySettingUpdateTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
    final NearbySettingCheckedListener toggle;
    final boolean checked;
    final Activity activity;
    NearbySettingUpdateTask(NearbySettingCheckedListener toggle, boolean checked, Activity activity) {
        this.toggle = toggle;
        this.checked = checked;
        this.activity = activity;
    }
    @Override
    protected Pair<Boolean, String> doInBackground(Void... params) {
        // MANUALLY SWITCH THE HIDDEN FLAG
        return LbsUtils.setVisibility(!checked);
    }
    @Override
    protected void onPreExecute() {
        // The switch is held at the requested state and disabled until the result arrives, so the
        // user cannot start a second update meanwhile.
        toggle.activity.visibilitySwitch.setEnabled(false);
        toggle.activity.visibilitySwitch.setChecked(checked);
    }
    protected void onLocationSettingUpdated(Pair<Boolean, String> result) {
        super.onPostExecute(result);
        toggle.activity.visibilitySwitch.setEnabled(true);
        // A null or false first counts as failure. The switch is flipped back to !checked, which
        // again matches the stored flag, so the checked listener starts no new task, and second is
        // shown as a toast.
        if (result.first == null || !result.first) {
            // ERROR
            toggle.activity.visibilitySwitch.setChecked(!checked);
            Toast.makeText(activity, result.second, Toast.LENGTH_SHORT).show();
        } else {
            // SUCCEED
            MLPreferenceUtils.setNearbyHidden(!checked);
        }
    }
    @Override
    protected void onPostExecute(Pair<Boolean, String> result) {
        onLocationSettingUpdated(result);
    }
}
