/*
 * Starts NameCardActivity from FindFriendActivity, then records statistic 0x95a through
 * StatisticUtils rather than MiliaoStatistic. No activity is finished.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.StatisticUtils;

class OwnNameCardClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    OwnNameCardClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }

    public void onClick(View view)
    {
        // Opens the user's own name card; no extras are passed, so the target screen picks the
        // account itself.
        Intent intent = new Intent(activity, NameCardActivity.class);//NameCardActivity 为名片的
        activity.startActivity(intent);
        // The statistic is recorded after startActivity, so each click counts once.
        StatisticUtils.recordStatistic(0x95a);//个人名片
    }
}
