/*
 * Holds the activity it was made for and, when run, calls its refresh with both arguments true; it
 * keeps no other state.
 */
package com.xiaomi.channel.common.namecard;

/**
 * Reloads the card, locally and from the server, once the delay has passed.
 */
class DelayedRefreshRunnable implements Runnable {
    final NameCardActivity activity;

    DelayedRefreshRunnable(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh(true, true);
    }
}
