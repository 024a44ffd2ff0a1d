/*
 * Runnable whose only action is to record statistic event 9009 against InputNameActivity when it
 * runs.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.MiliaoStatistic;

class NameStatisticRunnable implements Runnable {
    final InputNameActivity activity;

    NameStatisticRunnable(InputNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MiliaoStatistic.recordTask(9009, activity);
    }
}
