/*
 * Schedules loading of more search results once the list is scrolled to its end.
 */
package com.xiaomi.channel.common.controls;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final GuideFindBlurActivity activity;

    LoadMoreScrollListener(GuideFindBlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // All three conditions must hold: hasMore is not already set, fewer items are loaded than
        // totalCount, and the last visible row is at or past the end. hasMore is set before
        // scheduling so later scroll events do not schedule again.
        if (!this.activity.hasMore
                && (this.activity.items.size() < this.activity.totalCount)
                && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            this.activity.hasMore = true;
            this.activity.scheduleSearch();
        }
    }

}
