/*
 * Opens ShakeHandsActivity from the find-friend screen and records one statistic action after
 * starting it.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class ShakeHandsClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    ShakeHandsClickListener(FindFriendActivity activity) {
        this.activity = activity;
    }
    //搇一搇
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, ShakeHandsActivity.class);
        activity.startActivity(intent);
        MiliaoStatistic.recordAction(activity, 0x84c);
    }
}
