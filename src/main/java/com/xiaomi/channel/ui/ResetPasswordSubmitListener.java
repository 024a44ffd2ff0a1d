/*
 * Submits the new password when its button is clicked, leaving all the work to the activity's
 * submitNewPassword method.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ResetPasswordSubmitListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    ResetPasswordSubmitListener(ResetPasswordActivity resetPasswordActivity) {
        this.activity = resetPasswordActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.submitNewPassword();
    }
}
