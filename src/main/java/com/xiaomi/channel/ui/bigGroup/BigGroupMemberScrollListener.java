package com.xiaomi.channel.ui.bigGroup;

import android.widget.AbsListView;

class BigGroupMemberScrollListener implements AbsListView.OnScrollListener {
    final BigGroupMemberActivity activity;

    BigGroupMemberScrollListener(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    /**
     * The flag is set only during a fling; once the fling ends, deferred images load.
     */
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // 2 is SCROLL_STATE_FLING
        if (i == 2) {
            this.activity.needsRefresh = true;
            return;
        }
        this.activity.needsRefresh = false;
        this.activity.imageCache.loadPendingImages();
    }

    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
