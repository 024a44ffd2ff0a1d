/*
 * Tracks list scrolling: a fling sets activity.active, which the adapter checks before passing its
 * image cache, and any other scroll state clears the flag and has the image cache load its pending
 * images.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.AbsListView;

class BigGroupListScrollListener implements AbsListView.OnScrollListener {
    final BigGroupListActivity activity;

    BigGroupListScrollListener(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            this.activity.active = true;
            return;
        }
        this.activity.active = false;
        this.activity.imageCache.loadPendingImages();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
