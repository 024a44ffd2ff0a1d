/*
 * Every buddy data change, whatever its flag or set of ids, posts a group refresh through
 * runOnUiThread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class GroupListBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
	final GroupListActivity activity;

	GroupListBuddyChangeListener(GroupListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBuddyDataChanged(int eventFlag, HashSet<String> set) {
		activity.runOnUiThread(new GroupListRefreshRunnable(this));
	}
}
