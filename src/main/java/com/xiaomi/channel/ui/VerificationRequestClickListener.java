/*
 * Resend button handler that records a statistics event and asks the verification activity to
 * start its resend countdown.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class VerificationRequestClickListener implements View.OnClickListener {
    final VerificationCodeActivity activity;

    VerificationRequestClickListener(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordEvent(this.activity, 9022);
        activity.startResendCountdown();
    }
}
