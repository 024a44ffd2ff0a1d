/*
 * Shows or hides both password fields of the change-password screen as its check box changes,
 * switching their input types together.
 */
package com.xiaomi.channel.common.account.ui;

import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangePasswordActivity activity;

    PasswordVisibilityListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 145 is a visible-password text input and 129 a hidden-password one; the two fields
        // always match.
        if (isChecked) {
            this.activity.currentPasswordInput.setInputType(145);
            this.activity.newPasswordInput.setInputType(145);
            return;
        }
        // When unchecked, both fields get the hidden type again, so they always follow the box's
        // current state rather than flipping.
        this.activity.currentPasswordInput.setInputType(129);
        this.activity.newPasswordInput.setInputType(129);
    }
}
