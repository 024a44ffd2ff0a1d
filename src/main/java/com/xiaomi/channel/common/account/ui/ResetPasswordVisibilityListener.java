/*
 * Switches ResetPasswordActivity's password field between visible and masked text as the checkbox
 * changes.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.InputType;
import android.widget.CompoundButton;

class ResetPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    
    final ResetPasswordActivity resetPasswordActivity;
    
    ResetPasswordVisibilityListener(ResetPasswordActivity resetPasswordActivity) {
        this.resetPasswordActivity = resetPasswordActivity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type can move the cursor, so the selection start is saved before the
        // change and restored after it. Without this the caret could jump while the user is
        // editing.
        int position = this.resetPasswordActivity.passwordInput.getSelectionStart();
        if (isChecked) {
            this.resetPasswordActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            this.resetPasswordActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }
        this.resetPasswordActivity.passwordInput.setSelection(position);
    }

}
