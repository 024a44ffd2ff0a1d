/*
 * Drives paging and image loading for the relational friend search list. Scrolling to the end asks
 * the activity for the next page, starting at the number of results already loaded. A fling pauses
 * through the activity's loading flag, and any other scroll state resumes the image loader.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class RelationalFriendScrollListener implements AbsListView.OnScrollListener {
	final RelationalFriendActivity activity;

	RelationalFriendScrollListener(RelationalFriendActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is reached
		if ((this.activity.hitCount > 0)
				&& (!this.activity.searchFinished)
				&& (this.activity.resultItems.size() < this.activity.hitCount)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount))
			this.activity.search(
					this.activity.queryKeyword, this.activity.resultItems.size());
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 2 is AbsListView.SCROLL_STATE_FLING. Idle and touch scrolling fall through to resume
		// image loading.
		if (scrollState == 2) {
			this.activity.loading = true;
			return;
		}
		this.activity.loading = false;
		this.activity.imageLoader.resume();
	}
}
