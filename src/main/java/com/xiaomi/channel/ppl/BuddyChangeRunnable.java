/*
 * Runs on the UI thread after buddy data changes. It refreshes buddy info at once when the
 * activity is in the foreground. Otherwise it only marks the info dirty for later.
 */
package com.xiaomi.channel.ppl;

final class BuddyChangeRunnable implements Runnable {

    private final BuddyChangeListener listener;

    BuddyChangeRunnable(BuddyChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.isForeground) {
            listener.activity.refreshBuddyInfo();
        } else {
            listener.activity.buddyInfoDirty = true;
        }
    }

}
