package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.AbsListView;

/**
 * Changes image loading and search mode according to the list's scroll state.
 */
class BlacklistScrollListener implements android.widget.AbsListView.OnScrollListener {

    final BlacklistManagementActivity activity;

    BlacklistScrollListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k) {

    }

    public void onScrollStateChanged(AbsListView abslistview, int i) {
        // pause image loading while flinging, resume otherwise
        if (i == 2) {
            activity.flingUtils.flinging = true;
            Editable editable = activity.searchEditText.getText();
            if (activity.inSearchMode && TextUtils.isEmpty(editable))
                activity.exitSearchMode();
        } else {
            activity.flingUtils.flinging = false;
            // The worker is resumed as soon as the fling ends.
            activity.flingUtils.imageCache.resume();
        }
    }
}
