/*
 * Handles a click on the re-login bar. It hides notification 200, shows the logging-in
 * notification 250 and clears the logged-off preference. It then starts the channel directly,
 * whereas MultiLoginClickListener schedules a startup task.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

class ReLoginClickListener implements View.OnClickListener {
    final NotificationBarHelper helper;

    ReLoginClickListener(NotificationBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.hideNotification(200);

        helper.showNotification(helper.activity.getString(R.string.logining), 250,
                null, null, R.drawable.notify_icon_warn, true, null);
        MLPreferenceUtils.setLoggedOff(helper.activity, false);

        MLServiceClient.startChannel(helper.activity);
    }
}
