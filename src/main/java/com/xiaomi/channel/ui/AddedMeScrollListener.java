/*
 * Tracks list scrolling for the activity. A fling sets the shared fling flag and may hide the
 * search bar; any other scroll state clears the flag and resumes the image cache.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;

class AddedMeScrollListener implements AbsListView.OnScrollListener {
    final AddedMeListActivity activity;

    AddedMeScrollListener(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            activity.flingUtils.flinging = true;
            Editable text = activity.searchEdit.getText();
            // The bar is hidden only while searching with empty text, so a typed query stays on
            // screen during a fling.
            if (activity.searching && TextUtils.isEmpty(text)) {
                activity.hideSearchBar();
            }
        } else {
            activity.flingUtils.flinging = false;
            activity.flingUtils.imageCache.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
