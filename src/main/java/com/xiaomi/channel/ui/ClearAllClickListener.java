/*
 * Handles the confirm button of a clear-all dialog. It always records statistic action 2154. When
 * offline it shows a reconnection toast; when online it starts a ClearAllTask only if the shared
 * static notification list holds entries.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class ClearAllClickListener implements DialogInterface.OnClickListener {
    final NotificationCenterActivity activity;

    ClearAllClickListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordAction(activity, 2154);

        if (CommonUtils.isNetworkAvailable(activity)) {
            // A null or empty list means there is nothing to delete, so the click ends after the
            // statistic without any toast.
            if (NotificationCenterActivity.notificationItems == null || NotificationCenterActivity.notificationItems.isEmpty()) {
                return;
            }

            // The task reaches the activity through this listener's activity field.
            AsyncTaskUtils.execute(new ClearAllTask(this), new String[0]);
        } else {
            Toast.makeText(activity, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
        }
    }
}
