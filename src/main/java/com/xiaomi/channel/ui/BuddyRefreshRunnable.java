/*
 * Carries a set of changed buddy ids into the tab activity's unknown-buddy-type update, so that
 * update runs wherever this runnable is executed.
 */
package com.xiaomi.channel.ui;

import java.util.HashSet;

class BuddyRefreshRunnable implements Runnable {
    final HashSet buddies;
    final BuddyRefreshListener listener;

    BuddyRefreshRunnable(BuddyRefreshListener buddyRefreshListener, HashSet hashSet) {
        this.listener = buddyRefreshListener;
        this.buddies = hashSet;
    }

    @Override
    public void run() {
        XMTabActivity.updateUnknownBuddyTypes(listener.activity, buddies);
    }
}
