/*
 * Click handler that records statistic 2139 and opens NameCardActivity with no extras. It matches
 * NameCardOpenListener except for the statistic id.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class NameCardViewListener implements View.OnClickListener {
    final MeActivity activity;

    NameCardViewListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2139);
        Intent intent = new Intent(activity.context, NameCardActivity.class);
        activity.startActivity(intent);
    }

}
