/*
 * Reacts to any buddy data change, whatever its type or ids, by posting a wall list redraw to the
 * UI thread through AdapterRefreshRunnable.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class WallBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
    final WallListActivity activity;

    WallBuddyChangeListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuddyDataChanged(int type, HashSet<String> hashSet) {
        activity.runOnUiThread(new AdapterRefreshRunnable(this));
    }
}
