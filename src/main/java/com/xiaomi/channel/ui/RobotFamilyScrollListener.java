/*
 * Tracks the list's scroll state in the activity's imageLoadEnabled flag. The flag is true during
 * a fling and false in any other state, and in those other states the image loader is also
 * resumed. onScroll does nothing.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class RobotFamilyScrollListener implements AbsListView.OnScrollListener {
    final RobotFamilyListActivity activity;

    RobotFamilyScrollListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            this.activity.imageLoadEnabled = true;
            return;
        }
        this.activity.imageLoadEnabled = false;
        this.activity.imageLoader.resume();
    }
}
