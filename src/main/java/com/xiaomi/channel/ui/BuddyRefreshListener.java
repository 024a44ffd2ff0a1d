/*
 * Watches buddy data changes. For change type 2 only, it hands the changed ids to
 * ChannelApplication.execute inside a BuddyRefreshRunnable, and it ignores every other type.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.ChannelApplication;

import java.util.HashSet;

class BuddyRefreshListener implements BuddyCache.BuddyDataChangeListener {
    final XMTabActivity activity;

    BuddyRefreshListener(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void onBuddyDataChanged(int type, HashSet<String> hashSet) {
        if (type == 2) {
            ChannelApplication.execute(new BuddyRefreshRunnable(this, hashSet));
        }
    }
}
