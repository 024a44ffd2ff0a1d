/*
 * Click handler that accepts the call through the activity, first recording a statistic when the
 * data model has a pending reset.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class HandsFreeClickListener implements android.view.View.OnClickListener {

    final AudioCallActivity activity;

    HandsFreeClickListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.dataModel.pendingReset)
            MiliaoStatistic.recordAction(activity.context, 2458);
        activity.acceptCall();
    }
}
