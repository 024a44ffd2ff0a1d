/*
 * Calls notifyDataSetChanged on the activity's adapter. As a Runnable it can be posted to the UI
 * thread, where adapter updates belong.
 */
package com.xiaomi.channel.ui;

/**
 * Redraws the list after the shared notification data changes.
 */
class NotificationCenterRefreshAdapterRunnable implements Runnable {
    final NotificationCenterActivity activity;

    NotificationCenterRefreshAdapterRunnable(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
