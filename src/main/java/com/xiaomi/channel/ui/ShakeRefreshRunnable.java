package com.xiaomi.channel.ui;

/**
 * Calls activity.startHandshake when posted, for example through a Handler.
 */
class ShakeRefreshRunnable implements Runnable {
    final ShakeHandsActivity activity;

    ShakeRefreshRunnable(ShakeHandsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startHandshake();
    }
}
