/*
 * Row button handler that hands its captured wall item to the activity's forwardItem, and one
 * instance is made on each bind in PersonalWallAdapter.getView.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallItemActionListener implements View.OnClickListener {
    final WallUtils$WallItemData item;
    final PersonalWallAdapter adapter;

    WallItemActionListener(PersonalWallAdapter adapter, WallUtils$WallItemData item) {
        this.item = item;
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        this.adapter.activity.forwardItem(item);
        
    }
}
