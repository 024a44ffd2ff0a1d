/*
 * Click listener that does nothing, so a view using it takes taps without acting on them.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class WallListNoOpClickListener implements View.OnClickListener {
    final WallListActivity activity;

    WallListNoOpClickListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
