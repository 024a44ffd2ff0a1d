/*
 * Refreshes the blacklist screen whenever the buddy cache reports a change. The change type and
 * the dirty accounts are ignored, so every change causes a full refresh.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

/**
 * 黑名单数据改变时更新UI.
 */
class BlacklistDataListener implements BuddyCache.BuddyDataChangeListener {
    final BlacklistManagementActivity blacklistActivity;

    BlacklistDataListener(BlacklistManagementActivity activity) {
        blacklistActivity = activity;
    }

    @Override
    public void onBuddyDataChanged(int type, HashSet<String> dirtyAccounts) {
        blacklistActivity.refreshList();
    }
}
