package com.xiaomi.channel.ui;

/**
 * Re-enables the resend button when it runs.
 */
class EnableButtonRunnable implements Runnable {
    final VerificationCodeActivity activity;

    EnableButtonRunnable(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resendButton.setEnabled(true);
    }
}
