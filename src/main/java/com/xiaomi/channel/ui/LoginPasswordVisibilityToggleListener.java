/*
 * Keeps the activity's showPassword flag and the passwordInput input type in step. Each click
 * flips the flag, sets the matching input type, restores the cursor and relabels the toggle view.
 * The label names the next action, so it reads hide while the text is shown.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

/**
 * Shows or hides the password text, toggling the activity's showPassword flag.
 */
class LoginPasswordVisibilityToggleListener implements View.OnClickListener {
    final LoginActivity activity;
    final TextView toggleView;

    LoginPasswordVisibilityToggleListener(LoginActivity loginActivity, TextView textView) {
        this.activity = loginActivity;
        this.toggleView = textView;
    }

    @Override
    public void onClick(View view) {
        // Changing the input type resets the cursor, so the position is saved first and restored
        // afterwards.
        int selectionStart = this.activity.passwordInput.getSelectionStart();
        // The flag is flipped before the type is chosen, so the branch below applies the new
        // state, not the old one.
        this.activity.showPassword = !this.activity.showPassword;
        // 144: visible password text, 129: hidden password text
        if (this.activity.showPassword) {
            this.activity.passwordInput.setInputType(144);
        } else {
            this.activity.passwordInput.setInputType(129);
        }
        this.activity.passwordInput.setSelection(selectionStart);
        this.toggleView.setText(this.activity.showPassword ? R.string.hide : R.string.show);
    }
}
