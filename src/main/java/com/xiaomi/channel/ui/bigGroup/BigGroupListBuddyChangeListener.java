/*
 * Reacts to any buddy cache change by posting a BuddyChangeRefreshRunnable to the activity's
 * handler, so the reload runs on that handler's thread; the change type and the accounts are
 * ignored.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class BigGroupListBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
    final BigGroupListActivity activity;

    BigGroupListBuddyChangeListener(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    @Override
    public void onBuddyDataChanged(int changeType, HashSet<String> changedAccounts) {
        this.activity.handler.post(new BuddyChangeRefreshRunnable(this));
    }
}
