/*
 * Closes the register-or-login screen with result code 2, the skip case, and records event 9003
 * once finish has been requested.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class SkipClickListener implements View.OnClickListener {
    final WelcomeRegisterOrLoginActivity activity;

    SkipClickListener(WelcomeRegisterOrLoginActivity welcomeRegisterOrLoginActivity) {
        this.activity = welcomeRegisterOrLoginActivity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(2);
        activity.finish();
        MiliaoStatistic.recordEvent(activity, 9003);
    }
}
