package com.xiaomi.channel.ui;

/**
 * Makes the listener's activity reload its data, reaching that activity through the data change
 * listener that owns this runnable.
 */
class RefreshRunnable implements Runnable {
    final AddedMeDataChangeListener listener;

    RefreshRunnable(AddedMeDataChangeListener addedMeDataChangeListener) {
        this.listener = addedMeDataChangeListener;
    }

    @Override
    public void run() {
        this.listener.activity.loadData();
    }
}
