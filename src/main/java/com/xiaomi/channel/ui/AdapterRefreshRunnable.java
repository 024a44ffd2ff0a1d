/*
 * Runs on the UI thread after the buddy-change listener posts it, and redraws the wall list from
 * the activity's current items.
 */
package com.xiaomi.channel.ui;

class AdapterRefreshRunnable implements Runnable {
    final WallBuddyChangeListener listener;

    AdapterRefreshRunnable(WallBuddyChangeListener wallBuddyChangeListener) {
        this.listener = wallBuddyChangeListener;
    }

    @Override
    public void run() {
        listener.activity.wallAdapter.notifyDataSetChanged();
    }
}
