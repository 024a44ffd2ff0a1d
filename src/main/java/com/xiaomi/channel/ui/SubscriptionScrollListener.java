/*
 * Drives paging and image loading for the subscription list. When the last visible row reaches the
 * end of the list and no load is running, it calls loadSubscriptions(false). A fling sets the
 * shared flinging flag; any other scroll state clears it and resumes the image cache.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class SubscriptionScrollListener implements AbsListView.OnScrollListener {
    final SubscriptionListActivity activity;

    SubscriptionScrollListener(SubscriptionListActivity subscriptionListActivity) {
        this.activity = subscriptionListActivity;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstvisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10, visible 5 and total 15 gives 15 >= 15, so a load starts. onScroll
        // fires often, so the loaded flag is what keeps loads from repeating.
        if (firstvisibleItem + visibleItemCount >= totalItemCount && !this.activity.loaded) {
            this.activity.loadSubscriptions(false);
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 2 is SCROLL_STATE_FLING; loading resumes once flinging stops
        if (scrollState == 2) {
            this.activity.flingUtils.flinging = true;
            return;
        }
        this.activity.flingUtils.flinging = false;
        this.activity.flingUtils.imageCache.resume();
        this.activity.flingUtils.imageCache.resume();
    }
}
