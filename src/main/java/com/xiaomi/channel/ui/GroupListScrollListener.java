/*
 * Tracks list scroll state for GroupListActivity. A fling sets the shared mFlingUtils.flinging
 * flag, and any other state clears it and resumes the image cache. onScroll does nothing, so only
 * changes of state have any effect.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Pauses avatar loading during a fling and resumes it once scrolling settles.
 */
public class GroupListScrollListener implements OnScrollListener {
	
	final GroupListActivity activity;
	
	GroupListScrollListener(GroupListActivity ctx) { this.activity = ctx; }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// Only the fling state raises the flag; touch scrolling and idle both take the else
			// branch.
			activity.mFlingUtils.flinging = true;
			Editable et = activity.mSearchEditText.getText();
			// A fling with an empty search box leaves search mode; typed text keeps it.
			if (activity.mInSearchMode && TextUtils.isEmpty(et)) {
				activity.exitSearchMode();
			}
		} else {
			activity.mFlingUtils.flinging = false;
			// Any non-fling state clears the flag and resumes the loader.
			activity.mFlingUtils.imageCache.resume();
		}
	}
	
}
