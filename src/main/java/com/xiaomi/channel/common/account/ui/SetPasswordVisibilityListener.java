/*
 * Switches SetPasswordActivity's password field between visible and masked text as the checkbox
 * changes. Both branches keep TYPE_CLASS_TEXT and change only the variation flag: visible password
 * when checked, password when not.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.InputType;
import android.widget.CompoundButton;

class SetPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    
    final SetPasswordActivity setPasswordActivity;
    
    SetPasswordVisibilityListener(SetPasswordActivity setPasswordActivity) {
        this.setPasswordActivity = setPasswordActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.setPasswordActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            this.setPasswordActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }
    }

}
