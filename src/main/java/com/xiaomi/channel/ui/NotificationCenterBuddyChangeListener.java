/*
 * Walks every changed account and looks each one up in BuddyCache, using the activity as context.
 * It calls handleBuddyChanged once per matching account and never reads eventType. With an empty
 * set, nothing is called.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.HashSet;

/**
 * Passes on changes only for accounts whose cached buddy type is 1; accounts not in the cache are
 * skipped.
 */
class NotificationCenterBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
    final NotificationCenterActivity activity;

    NotificationCenterBuddyChangeListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuddyDataChanged(int eventType, HashSet<String> accounts) {
        for (String account : accounts) {
            BuddyEntry entry = BuddyCache.getByAccount(account, activity);
            if (entry != null && entry.buddyType == 1) {
                activity.handleBuddyChanged(account);
            }
        }
    }
}
