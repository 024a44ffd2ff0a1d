/*
 * Click handler that records statistic 2136 and opens NameCardActivity with no extras. It matches
 * NameCardViewListener except for the statistic id.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class NameCardOpenListener implements View.OnClickListener {
    final MeActivity activity;

    NameCardOpenListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2136);
        Intent intent = new Intent(activity.context, NameCardActivity.class);
        activity.startActivity(intent);
    }

}
