/*
 * Handles a click on the multi-login bar. It replaces notification 200 with the logging-in
 * notification 250, clears the logged-off preference and schedules the service startup task.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

class MultiLoginClickListener implements View.OnClickListener {
    final NotificationConnListener owner;

    MultiLoginClickListener(NotificationConnListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Id 200 is the one NotificationConnListener uses for the multi-login message, so that bar
        // disappears before the logging-in bar appears.
        owner.helper.hideNotification(200);

        owner.helper.showNotification(owner.helper.activity.getString(R.string.logining), 250, null, null, R.drawable.notify_icon_warn, true, null);
        MyLog.log("multi login!!!!");

        MLPreferenceUtils.setLoggedOff(owner.helper.activity, false);
        MLServiceClient.scheduleStartupTask();
    }
}
