/*
 * Closes the register-or-login screen with result code 1 and records event 9001. The skip button
 * uses code 2 and confirm uses RESULT_OK.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class RegisterClickListener implements View.OnClickListener {
    final WelcomeRegisterOrLoginActivity activity;

    RegisterClickListener(WelcomeRegisterOrLoginActivity welcomeRegisterOrLoginActivity) {
        this.activity = welcomeRegisterOrLoginActivity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(1);
        activity.finish();
        // finish only asks for the screen to close, so this event is still recorded after it.
        MiliaoStatistic.recordEvent(activity, 9001);
    }
}
