/*
 * Deferred registration step that records statistic event 9008 and then calls createAccount on
 * InputNameEmailActivity. The name, email and password it passes are the values fixed when the
 * runnable was built.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.MiliaoStatistic;

class EmailRegisterRunnable implements Runnable {
    final InputNameEmailActivity activity;
    final String name;
    final String email;
    final String password;

    EmailRegisterRunnable(InputNameEmailActivity activity, String name, String email, String password) {
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        MiliaoStatistic.recordTask(9008, activity);
        activity.createAccount(name, email, password);
    }
}
