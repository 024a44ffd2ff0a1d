/*
 * Sets the member activity's needsRefresh flag while the list flings; for any other scroll state
 * it clears the flag and has the activity's image cache load its pending images.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.AbsListView;

class BigGroupMemberScrollListener implements AbsListView.OnScrollListener {
    final BigGroupMemberActivity activity;

    BigGroupMemberScrollListener(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            this.activity.needsRefresh = true;
            return;
        }
        this.activity.needsRefresh = false;
        this.activity.imageCache.loadPendingImages();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
