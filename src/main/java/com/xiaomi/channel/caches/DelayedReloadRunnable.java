/*
 * Posted on the ContactCache handler for the throttle wait; when it fires, it queues the reload
 * that also clears the pending flag.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.ChannelApplication;

class DelayedReloadRunnable implements Runnable {

    final ContactChangeObserver observer;

    DelayedReloadRunnable(ContactChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        ChannelApplication.queueTask(new ReloadAndResetTask(this));
    }
}
