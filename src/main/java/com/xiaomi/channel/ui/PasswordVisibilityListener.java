/*
 * Switches both the password field and the confirm field between shown and masked text when the
 * checkbox toggles. Checked uses the visible-password variation and unchecked uses the masked one,
 * and both fields always change together.
 */
package com.xiaomi.channel.ui;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangePasswordActivity activity;

    PasswordVisibilityListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Each input type combines the text class with a variation flag; only the variation
            // differs between the two branches.
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
