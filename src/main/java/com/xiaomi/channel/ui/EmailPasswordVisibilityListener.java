/*
 * Toggles the password field between visible and masked text, keeps that state in the activity's
 * licenseAgreed flag and relabels the button hide or show.
 */
package com.xiaomi.channel.ui;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class EmailPasswordVisibilityListener implements View.OnClickListener {
    final InputNameEmailActivity activity;
    final TextView          view;

    EmailPasswordVisibilityListener(InputNameEmailActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The caret position is saved here and restored after setInputType, so the cursor stays
        // where the user left it.
        int position = activity.passwordInput.getSelectionStart();
        activity.licenseAgreed = !activity.licenseAgreed;
        // True selects TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and false selects masked
        // TYPE_TEXT_VARIATION_PASSWORD, both inside TYPE_CLASS_TEXT.
        int inputType = activity.licenseAgreed ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        activity.passwordInput.setInputType(inputType);
        activity.passwordInput.setSelection(position);
        view
                .setText(activity.licenseAgreed ? R.string.hide
                        : R.string.show);
    }
}
