package com.xiaomi.channel.ui;

/**
 * Runs the owner's activity loadBuddies, letting it be posted as a Runnable.
 */
class DelegatingRunnable implements java.lang.Runnable {

    final AddedByMeRefreshListener owner;

    DelegatingRunnable(AddedByMeRefreshListener refreshListener) {
        owner = refreshListener;
    }

    @Override
    public void run() {
        owner.activity.loadBuddies();
    }
}
