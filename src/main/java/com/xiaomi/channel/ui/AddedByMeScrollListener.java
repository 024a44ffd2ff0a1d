/*
 * Reacts to scroll-state changes on the added-by-me list. It sets the activity's shared fling flag
 * and resumes its image cache, and a fling while searching with an empty search box leaves search
 * mode.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;

class AddedByMeScrollListener implements AbsListView.OnScrollListener {

    final AddedByMeListActivity activity;

    AddedByMeScrollListener(AddedByMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case 0:
            case 1:
            default:
                // AbsListView states 0 (idle), 1 (touch scroll) and any unknown value clear the
                // fling flag and resume the activity's image cache.
                activity.flingUtils.flinging = false;
                activity.flingUtils.imageCache.resume();
                break;
            // State 2 is a fling. A fling with an empty search box leaves search mode.
            case 2:
                activity.flingUtils.flinging = true;
                Editable editable = activity.searchEditText.getText();
                if (activity.searching && TextUtils.isEmpty(editable)) {
                    activity.hideSearch();
                }
                break;
        }
    }
}
