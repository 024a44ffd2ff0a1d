/*
 * Handles a tap by calling the setting activity's finishWithResult and leaves the result handling
 * to that activity.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class NearbySettingClickListener implements View.OnClickListener {
    final NearbySettingActivity activity;
    NearbySettingClickListener(NearbySettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finishWithResult();

    }
}
