/*
 * Drives paging and image loading for the friend search list from the list's scroll events.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class SearchFriendScrollListener implements AbsListView.OnScrollListener {
    final SearchFriendActivity activity;
    
    SearchFriendScrollListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is fetched at offset results.size() only when no load is running, fewer
        // results than totalHits are held, and the last item is visible. For example, first 12,
        // visible 9 and total 21 with 20 results held triggers a request at offset 20.
        if (!this.activity.isLoading && this.activity.results.size() < this.activity.totalHits && firstVisibleItem + visibleItemCount >= totalItemCount) {
            SearchFriendActivity.searchFriends(this.activity, this.activity.keyword, this.activity.results.size());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than fling clears the flag and resumes the image loader, which the
        // adapter hands to the avatar views only during a fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            this.activity.isFlinging = true;
        } else {
            this.activity.isFlinging = false;
            this.activity.imageLoader.resume();
        }
    }
}
