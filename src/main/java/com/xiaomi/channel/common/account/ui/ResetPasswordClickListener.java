/*
 * Sends a tap on the reset password screen to ResetPasswordActivity.submitPassword; the listener
 * holds no state besides that activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {
    
    final ResetPasswordActivity resetPasswordActivity;
    
    ResetPasswordClickListener(ResetPasswordActivity resetPasswordActivity) {
        this.resetPasswordActivity = resetPasswordActivity;
    }
    
    public void onClick(View v) {
        this.resetPasswordActivity.submitPassword();
    }
}
