/*
 * Tracks scrolling of the blacklist. A fling raises the shared flinging flag and may leave search
 * mode, and any other scroll state clears the flag and resumes the image cache.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;

class BlacklistScrollListener implements android.widget.AbsListView.OnScrollListener {

    final BlacklistManagementActivity activity;

    BlacklistScrollListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // pause image loading while flinging, resume otherwise
        if (scrollState == SCROLL_STATE_FLING) {
            activity.flingUtils.flinging = true;
            Editable editable = activity.searchEditText.getText();
            // Search mode is left on a fling only when the search box is empty, so a typed filter
            // survives scrolling.
            if (activity.inSearchMode && TextUtils.isEmpty(editable))
                activity.exitSearchMode();
        } else {
            activity.flingUtils.flinging = false;
            activity.flingUtils.imageCache.resume();
        }
    }
}
