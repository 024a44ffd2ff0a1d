/*
 * Row click handler that opens its captured wall item through the activity's showDetail with false
 * as the second argument, and one instance is made on each bind in PersonalWallAdapter.getView.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallItemDetailClickListener implements View.OnClickListener {
    final WallUtils$WallItemData item;
    final PersonalWallAdapter adapter;

    WallItemDetailClickListener(PersonalWallAdapter adapter, WallUtils$WallItemData item) {
        this.item = item;
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        adapter.activity.showDetail(item, false);
        
    }
}
