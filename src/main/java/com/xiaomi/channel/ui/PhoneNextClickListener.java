/*
 * Asks the activity to request a verification code and then records statistic event 9020, after
 * the request call returns.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class PhoneNextClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneNextClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestVerificationCode();
        MiliaoStatistic.recordTask(9020, activity);
    }
}
