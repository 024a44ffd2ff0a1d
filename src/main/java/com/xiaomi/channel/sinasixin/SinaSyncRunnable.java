/*
 * Delivers the manager's current contacts list to its contact listener, which must already be set.
 */
package com.xiaomi.channel.sinasixin;

class SinaSyncRunnable implements Runnable {
    final SinaSixinManager manager;

    SinaSyncRunnable(SinaSixinManager mgr) {
        this.manager = mgr;
    }

    public void run() {
        manager.contactListener.onMessageListLoaded(manager.contacts);
    }
}
