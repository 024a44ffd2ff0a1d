/*
 * Forwards a click on its view to the activity's resendCode method; the listener keeps no state
 * beyond the activity it was built with.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class VerificationCodeClickListener implements View.OnClickListener {
    final VerificationCodeActivity activity;

    VerificationCodeClickListener(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.resendCode();
    }
}
