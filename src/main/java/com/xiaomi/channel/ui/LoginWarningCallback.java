/*
 * Runs when the user confirms the different-account warning: finishes the login screen with result
 * 3 if the staged account has no nickname and 2 otherwise, matching LoginTask's codes 5 and 0.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;

class LoginWarningCallback implements Runnable {
    final LoginTask task;

    LoginWarningCallback(LoginTask loginTask) {
        this.task = loginTask;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(ChannelLauncherActivity.registerContainer.account.nickname)) {
            this.task.activity.setResult(3);
        } else {
            this.task.activity.setResult(2);
        }
        this.task.activity.finish();
    }
}
