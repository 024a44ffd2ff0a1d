/*
 * Handles clicks on the view that TabChangeListener enables while the wall tab is shown, and stops
 * the wall list's refresh.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Listener of wall tab cliked.
 */
class WallTabClickListener implements View.OnClickListener {
    final TabChangeListener tabListener; 

    WallTabClickListener(TabChangeListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The wall list activity is looked up again on each click instead of being kept in a
        // field.
        WallListActivity activity = (WallListActivity) XMTabActivity
                .getTabActivity(WallListActivity.class);
        activity.stopRefreshing();
    }
}
