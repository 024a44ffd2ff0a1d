/*
 * Binds one wall item to a click handler. On click, the handler opens that item's detail page
 * through the activity, passing false as the second argument.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallItemClickListener implements View.OnClickListener {
    final WallListAdapter adapter;
    final WallUtils$WallItemData item;

    WallItemClickListener(WallListAdapter wallListAdapter, WallUtils$WallItemData wallItemData) {
        this.adapter = wallListAdapter;
        this.item = wallItemData;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.openWallDetail(item, false);
    }
}
