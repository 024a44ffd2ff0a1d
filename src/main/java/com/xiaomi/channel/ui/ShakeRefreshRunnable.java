package com.xiaomi.channel.ui;

/**
 * Calls activity.refresh when posted, for example through a Handler.
 */
class ShakeRefreshRunnable implements Runnable {
    final ShakeHandsActivity activity;

    ShakeRefreshRunnable(ShakeHandsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
