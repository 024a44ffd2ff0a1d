/*
 * Click handler on the Me screen that records statistic 2141 and then opens FeedBackActivity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class FeedBackClickListener implements View.OnClickListener {
    final MeActivity activity;

    FeedBackClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2141);
        activity.startActivity(new Intent(activity.context, FeedBackActivity.class));
    }

}
