/*
 * Opens the subscription list from the robot family screen, logging statistic 2118 before starting
 * SubscriptionListActivity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class SubscriptionListClickListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    SubscriptionListClickListener(RobotFamilyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(this.activity, 2118);
        this.activity.startActivity(new Intent(this.activity, SubscriptionListActivity.class));
    }
}
