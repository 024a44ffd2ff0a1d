/*
 * Reloads the list whenever the buddy cache reports a change. It ignores the change type and the
 * set of affected accounts and simply calls refreshData.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class RobotFamilyDataChangeListener implements BuddyCache.BuddyDataChangeListener {
    final RobotFamilyListActivity activity;

    RobotFamilyDataChangeListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onBuddyDataChanged(int i, HashSet<String> hashSet) {
        this.activity.refreshData();
    }
}
