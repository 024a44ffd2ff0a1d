/*
 * Shows or hides the new password text as its checkbox toggles. It switches the edit field between
 * 144, the visible-password variation, and 129, the text class with the hidden-password variation.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

class ResetPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ResetPasswordActivity activity;

    ResetPasswordToggleListener(ResetPasswordActivity resetPasswordActivity) {
        this.activity = resetPasswordActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The cursor position is saved first and restored after setInputType so that switching
        // visibility keeps the caret in place.
        int selectionStart = this.activity.newPasswordEdit.getSelectionStart();
        if (isChecked) {
            this.activity.newPasswordEdit.setInputType(144);
        } else {
            this.activity.newPasswordEdit.setInputType(129);
        }
        this.activity.newPasswordEdit.setSelection(selectionStart);
    }
}
