/*
 * Click handler that only redraws the activity's wall list through its adapter and starts no
 * fetch.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class WallRefreshClickListener implements View.OnClickListener {
    final PersonalWallAdapter adapter;

    WallRefreshClickListener(PersonalWallAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        this.adapter.activity.adapter.notifyDataSetChanged();
    }
}
