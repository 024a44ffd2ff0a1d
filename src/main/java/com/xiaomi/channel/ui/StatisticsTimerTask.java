/*
 * Timer task that uploads the collected statistics each time the timer fires.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.MiliaoStatistic;

import java.util.TimerTask;

/**
 * TimerTask to send statistics.
 */
class StatisticsTimerTask extends TimerTask {
    final XMTabActivity activity;

    StatisticsTimerTask(XMTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // The application context is passed, not the activity itself, so the upload holds no
        // reference to the activity.
        MiliaoStatistic.uploadStats(activity.getApplicationContext());
    }
}
