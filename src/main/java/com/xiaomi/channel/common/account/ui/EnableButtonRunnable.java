/*
 * When run, re-enables the activity's resend button so that another code request can be made.
 */
package com.xiaomi.channel.common.account.ui;

class EnableButtonRunnable implements Runnable {
    final VerificationCodeActivity activity;

    EnableButtonRunnable(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.resendButton.setEnabled(true);
    }
}
