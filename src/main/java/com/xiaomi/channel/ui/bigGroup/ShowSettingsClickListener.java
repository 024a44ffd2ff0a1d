/*
 * Calls the activity's toggleReceiveNotify on every click, without looking at which view was
 * clicked.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

class ShowSettingsClickListener implements View.OnClickListener {
    final GroupSettingActivity activity;

    ShowSettingsClickListener(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleReceiveNotify();
    }

}
