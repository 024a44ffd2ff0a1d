/*
 * Opens InviteFriendActivity from the find-friend screen, then records two statistic actions for
 * the one tap, in this order.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class InviteFriendClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    InviteFriendClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(activity, InviteFriendActivity.class);
        activity.startActivity(intent);

        MiliaoStatistic.recordAction(activity, 0x84b);
        MiliaoStatistic.recordAction(activity, 2395);////邀请好友
    }
}
