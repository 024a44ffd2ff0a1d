/*
 * Closes the register-or-login screen with Activity.RESULT_OK, the result for confirm. The
 * register and skip buttons set the codes 1 and 2 instead.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final WelcomeRegisterOrLoginActivity activity;

    ConfirmClickListener(WelcomeRegisterOrLoginActivity welcomeRegisterOrLoginActivity) {
        this.activity = welcomeRegisterOrLoginActivity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
