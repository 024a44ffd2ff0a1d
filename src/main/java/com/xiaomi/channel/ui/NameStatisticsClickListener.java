/*
 * Dialog button handler that only records statistic event 9007 for InputNameActivity, whichever
 * button index it receives.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

class NameStatisticsClickListener implements DialogInterface.OnClickListener {
    final InputNameActivity activity;

    NameStatisticsClickListener(InputNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordTask(9007, activity);
    }
}
