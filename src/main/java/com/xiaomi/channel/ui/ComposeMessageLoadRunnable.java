/*
 * Queries the buddy's user status and stores it on the activity along with its status text, which
 * is null when no status is returned. It then posts ComposeMessageRefreshRunnable to the UI thread
 * to redraw the buddy info.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.UserStatusQuery;

class ComposeMessageLoadRunnable implements Runnable {
	final ComposeMessageActivity activity;
	
	ComposeMessageLoadRunnable(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void run() {
        activity.userStatus = UserStatusQuery.queryUserStatus(
                activity, activity.buddyEntry.accountId);
        activity.statusSummary = activity.userStatus != null ? activity.userStatus.statusText : null;
        
        activity.runOnUiThread(new ComposeMessageRefreshRunnable(this));
    }
	
}
