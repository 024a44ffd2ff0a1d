/*
 * Finishes the notification center screen when the bound view is clicked; it holds the activity
 * only to call finish on it.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final NotificationCenterActivity activity;

    CloseActivityClickListener(NotificationCenterActivity notificationCenterActivity) {
        activity = notificationCenterActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
