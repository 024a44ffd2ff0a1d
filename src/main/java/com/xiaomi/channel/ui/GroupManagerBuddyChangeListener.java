/*
 * Each callback creates a new GroupManagerBuddyChangeRunnable and hands it to
 * activity.runOnUiThread, so the runnable reads the activity's paused state and group on the UI
 * thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

/**
 * Forwards buddy data changes to the UI thread whatever their type or accounts.
 */
public class GroupManagerBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {

	final GroupManagerActivity activity;
	
	GroupManagerBuddyChangeListener(GroupManagerActivity ctx) { this.activity = ctx; }
	
	@Override
	public void onBuddyDataChanged(int updateType, HashSet<String> changedAccounts) {
		activity.runOnUiThread(new GroupManagerBuddyChangeRunnable(this));
	}
	
}
