/*
 * Turns the list's fast-scroll thumb on while the list moves and off once it settles, and tells
 * the activity when a scroll begins.
 */
package com.xiaomi.channel.sixin;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	final SixinComposeActivity activity;

	ScrollStateListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 turns fast scroll off; any other state turns it on.
		if(scrollState != 0) {
			this.activity.listView.setFastScrollEnabled(true);
		} else {
			this.activity.listView.setFastScrollEnabled(false);
		}

		// Only state 1 calls onScrollStarted, so other non-zero states do not trigger it again.
		if(scrollState == 1) {
			this.activity.onScrollStarted();
		}

	}
}
