/*
 * When run, reloads the big-group list, reaching the activity through the
 * BigGroupListBuddyChangeListener that posted it.
 */
package com.xiaomi.channel.ui.bigGroup;

class BuddyChangeRefreshRunnable implements Runnable {
    final BigGroupListBuddyChangeListener listener;

    BuddyChangeRefreshRunnable(BigGroupListBuddyChangeListener bigGroupListBuddyChangeListener) {
        this.listener = bigGroupListBuddyChangeListener;
    }

    public void run() {
        this.listener.activity.reloadGroups();
    }
}
