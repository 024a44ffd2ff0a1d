/*
 * Runnable whose only action is to record statistic event 9009 against InputNameEmailActivity when
 * run.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.MiliaoStatistic;

class EmailStatisticRunnable implements Runnable {
    final InputNameEmailActivity activity;

    EmailStatisticRunnable(InputNameEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MiliaoStatistic.recordTask(9009, activity);
    }
}
