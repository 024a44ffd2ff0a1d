/*
 * Handles changes to the nearby visibility switch, where checked means visible. A
 * NearbySettingUpdateTask starts only when the stored hidden flag differs from the new unchecked
 * state. Because of this, code that sets the switch to match the stored flag, such as the toggle
 * task's pre-execute step, triggers no update.
 */
package com.xiaomi.channel.lbs;

import android.widget.CompoundButton;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;

class NearbySettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NearbySettingActivity activity;
    NearbySettingCheckedListener(NearbySettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (MLPreferenceUtils.isNearbyHidden() != !isChecked) {
            // Only update when the switch no longer matches the stored flag
            AsyncTaskUtils.executeTask(new NearbySettingUpdateTask(this, isChecked, activity), new Void[0]);
        }
    }
}
