/*
 * Deferred step that records statistic event 9008 for the activity and then calls createAccount
 * with the name captured at construction.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.MiliaoStatistic;

class DelayedNameRunnable implements Runnable {
    final InputNameActivity activity;
    final String name;

    DelayedNameRunnable(InputNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        MiliaoStatistic.recordTask(9008, activity);
        activity.createAccount(name);
    }
}
