/*
 * Runs on the UI thread after a buddy cache change, reaching the call activity through the
 * listener that posted it.
 */
package com.xiaomi.channel.ui;

/**
 * Ends the call when the buddy is no longer available after a cache change.
 */
class AudioCallBuddyChangeRunnable implements java.lang.Runnable {

    final AudioCallBuddyChangeListener listener;

    AudioCallBuddyChangeRunnable(AudioCallBuddyChangeListener buddyChangeListener) {
        listener = buddyChangeListener;
    }

    @Override
    public void run() {
        // If the buddy is still available, the runnable does nothing.
        if (!listener.activity.isBuddyAvailable())
            listener.activity.dropCall();
    }
}
