/*
 * Keeps the friend list's pinned header and image loading in step with scrolling. The activity's
 * flinging flag, set here, suppresses header updates during a fling and routes avatar loads
 * through flingState. When scrolling settles, the header is updated once, the list refreshes if
 * loading is set, and flingState and imageCache resume.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;

class ListScrollListener implements AbsListView.OnScrollListener {
	final FriendActivity activity;

	ListScrollListener(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (activity.flingUtils.flinging) {
			return;
		}

		if (view instanceof PinnedHeaderListView) {
			PinnedHeaderListView listView = (PinnedHeaderListView) view;
			listView.updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			activity.flingUtils.flinging = true;
			Editable text = activity.searchEdit.getText();
			// A fling while search is open with no text typed leaves search.
			if (activity.searching && TextUtils.isEmpty(text)) {
				activity.exitSearch();
			}
		} else {
			activity.flingUtils.flinging = false;
			if (view instanceof PinnedHeaderListView) {
				int firstVisibleItem = view.getFirstVisiblePosition();
				((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);

			}
			if (activity.loading) {
				activity.refreshList();
			}
			activity.flingUtils.flingState.resume();
			activity.flingUtils.imageCache.resume();
		}
	}
}
