package com.xiaomi.channel.ui;

/**
 * Redraws the list after the shared notification data changes.
 */
class RefreshAdapterRunnable2 implements Runnable {
    final NotificationCenterActivity activity;

    RefreshAdapterRunnable2(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
