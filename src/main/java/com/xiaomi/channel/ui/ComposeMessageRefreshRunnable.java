package com.xiaomi.channel.ui;

/**
 * Refreshes the buddy info on the UI thread once the user status is loaded.
 *
 */
class ComposeMessageRefreshRunnable implements Runnable {
	/**
	 * Holds the load runnable to reach its activity after the status fields are set.
	 */
	final ComposeMessageLoadRunnable runnable;
	
	ComposeMessageRefreshRunnable(ComposeMessageLoadRunnable $runnable) {
		runnable = $runnable;
	}
	
	@Override
	public void run() {
		ComposeMessageActivity.refreshBuddyInfo(runnable.activity, false);
        runnable.activity.bindVideoButton();
    }
}
