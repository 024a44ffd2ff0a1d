/*
 * On click, starts a manual shake only when the activity's state is 2, the value NearbyUsersTask
 * sets after a search. It vibrates for 800 ms, sets shakeLocked, then starts locating.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ShakeClickListener implements View.OnClickListener {
    final ShakeHandsActivity activity;

    ShakeClickListener(ShakeHandsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.state == 2) {
            activity.vibrator.vibrate(800);
            activity.shakeLocked = true;
            activity.startLocating();
        }
    }
}
