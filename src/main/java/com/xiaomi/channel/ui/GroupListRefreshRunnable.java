/*
 * Runs on the UI thread for the buddy change listener and reloads the activity's groups.
 */
package com.xiaomi.channel.ui;

class GroupListRefreshRunnable implements Runnable {
	final GroupListBuddyChangeListener listener;

	GroupListRefreshRunnable(GroupListBuddyChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.refreshGroups();
	}
}
