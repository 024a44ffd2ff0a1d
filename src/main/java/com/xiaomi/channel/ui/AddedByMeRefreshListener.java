/*
 * Listens for buddy data changes and posts a DelegatingRunnable wrapping this listener to the
 * activity's UI thread; the reason and jids are ignored.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class AddedByMeRefreshListener implements BuddyCache.BuddyDataChangeListener {
    
    final AddedByMeListActivity activity;
    
    AddedByMeRefreshListener(AddedByMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuddyDataChanged(int reason, HashSet<String> jids) {
        activity.runOnUiThread(new DelegatingRunnable(this));
    }
}
