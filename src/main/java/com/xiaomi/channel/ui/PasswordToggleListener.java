/*
 * Toggles the set-password field between shown and masked text on each click, and relabels the
 * toggle view to offer the opposite action.
 */
package com.xiaomi.channel.ui;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class PasswordToggleListener implements View.OnClickListener {
    final SetPasswordActivity activity;
    final TextView toggleView;

    PasswordToggleListener(SetPasswordActivity activity, TextView toggleView) {
        this.activity = activity;
        this.toggleView = toggleView;
    }

    @Override
    public void onClick(View view) {
        // The caret position is saved here and put back after setInputType, so changing the input
        // type does not move it.
        int selection = activity.passwordInput.getSelectionStart();
        activity.passwordVisible = !activity.passwordVisible;
        if (activity.passwordVisible) {
            activity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            activity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        activity.passwordInput.setSelection(selection);
        // The label reads "hide" while the text is visible and "show" while it is masked.
        int textResId = activity.passwordVisible ? R.string.hide : R.string.show;
        toggleView.setText(textResId);
    }
}
