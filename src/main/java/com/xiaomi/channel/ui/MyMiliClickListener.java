/*
 * Click handler that records statistic 2291 and opens MyMiliListActivity. First it stores
 * activity.tempRuleTimestamp through SyncManager.setMidianRuleTime when that value is newer than
 * activity.lastRuleTimestamp.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.mili.MyMiliListActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class MyMiliClickListener implements View.OnClickListener {
    final MeActivity activity;

    MyMiliClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An equal or older temp timestamp leaves the stored rule time as it is.
        if (activity.lastRuleTimestamp < activity.tempRuleTimestamp) {
            SyncManager.setMidianRuleTime(activity.context,
                    activity.tempRuleTimestamp);
        }
        MiliaoStatistic.recordStatistic(activity.context,
                2291);
        activity.startActivity(new Intent(activity.context,
                MyMiliListActivity.class));
    }

}
