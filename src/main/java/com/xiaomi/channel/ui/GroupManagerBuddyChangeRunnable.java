/*
 * Runs on the UI thread once per buddy change. It reaches the activity through the listener it was
 * built with, then either sets pendingReload or reloads the group of groupEntry's account and
 * refreshes the header.
 */
package com.xiaomi.channel.ui;

/**
 * Reloads the group now, or marks a reload as pending while the activity is paused.
 */
public class GroupManagerBuddyChangeRunnable implements Runnable {

	final GroupManagerBuddyChangeListener listener;
	
	GroupManagerBuddyChangeRunnable(GroupManagerBuddyChangeListener l) { this.listener = l; }
	
	@Override
	public void run() {
		if(listener.activity.paused) {
			// The pending flag defers the reload until the activity is active again.
			listener.activity.pendingReload = true;
		} else {
			listener.activity.loadGroup(listener.activity.groupEntry.accountId);
			listener.activity.updateHeader();
		}
	}
	
}
