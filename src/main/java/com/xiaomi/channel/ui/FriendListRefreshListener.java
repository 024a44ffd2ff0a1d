/*
 * Pull-down refresh callbacks for the friend list that never start a load. Every query method
 * returns false, and the pull-start and refresh-done events do nothing.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView.OnRefreshListener;

class FriendListRefreshListener implements OnRefreshListener {
	final FriendActivity activity;

	FriendListRefreshListener(FriendActivity activity) {
		this.activity = activity;
	}

	public boolean canIntercept() {
		return false;
	}

	@Override
	public boolean shouldRequest() {
		return false;
	}

	@Override
	public boolean doRequest() {
		return false;
	}

	@Override
	public void onPullStart() {
	}

	@Override
	public void onRefreshDone(boolean isPullMode) {
	}
}
