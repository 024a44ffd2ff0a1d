package com.xiaomi.channel.ui;

/**
 * Ends the call when the buddy is no longer available after a cache change.
 */
class BuddyChangeRunnable2 implements java.lang.Runnable {

    final BuddyChangeListener2 listener;

    BuddyChangeRunnable2(BuddyChangeListener2 buddyChangeListener) {
        listener = buddyChangeListener;
    }

    @Override
    public void run() {
        if (!listener.activity.isBuddyAvailable())
            listener.activity.dropCall();
    }
}
