/*
 * Handles a tap on the card's action button by recording statistic 2239 and then calling the
 * activity's startAudioCall.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.utils.StatisticUtils;

final class NameCardActionListener implements View.OnClickListener {
    final NameCardActivity activity;

    NameCardActionListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatisticUtils.recordStatistic(activity, 2239);
        activity.startAudioCall();
    }
}
