/*
 * Reloads the adapter's entries, then notifies it that its table changed, in that order.
 */
package com.xiaomi.channel.openApp;

class LoadingStateRunnable implements Runnable {
	final RecentAppAdapter owner;

	LoadingStateRunnable(RecentAppAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public void run() {
		owner.loadEntries();
		owner.notifyTableChanged();
	}

}
