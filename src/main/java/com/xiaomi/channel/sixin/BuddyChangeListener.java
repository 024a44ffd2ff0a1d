/*
 * Forwards every buddy-cache change, whatever its type or id set, to the UI thread as a
 * BuddyDeletedRunnable.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class BuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
	final SixinComposeActivity activity;

	BuddyChangeListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBuddyDataChanged(int type, HashSet<String> result) {
		this.activity.runOnUiThread(new BuddyDeletedRunnable(this));
	}
}
