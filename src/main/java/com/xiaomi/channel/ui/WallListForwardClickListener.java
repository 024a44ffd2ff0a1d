/*
 * Click listener on a wall row's forward action. It records a statistics action, then passes the
 * bound item to forwardWall on the adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.WallUtils$WallItemData;

/**
 * Records the like action, then hands the tapped post to the activity.
 */
class WallListForwardClickListener implements View.OnClickListener {
    final WallListAdapter adapter;
    final WallUtils$WallItemData item;

    WallListForwardClickListener(WallListAdapter wallListAdapter, WallUtils$WallItemData wallItemData) {
        this.adapter = wallListAdapter;
        this.item = wallItemData;
    }

    @Override
    public void onClick(View view) {
        // The statistic uses the static WallListActivity.sInstance as context and is recorded
        // before the forward starts.
        MiliaoStatistic.recordAction(WallListActivity.sInstance, 2014);
        // The item is the one captured at bind time, not the row's current tag.
        adapter.activity.forwardWall(item);
    }
}
