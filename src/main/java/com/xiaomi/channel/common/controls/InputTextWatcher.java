/*
 * On each text change, turns the send button on or off and shows how many characters remain under
 * maxLength.
 */
package com.xiaomi.channel.common.controls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
    final FloatInputDialog dialog;

    InputTextWatcher(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that is empty after trimming disables send, except in full-screen mode, where send
        // stays enabled even for empty input.
        if (TextUtils.isEmpty(s.toString().trim())
                && !this.dialog.fullScreen) {
            this.dialog.sendButton.setEnabled(false);
        } else {
            this.dialog.sendButton.setEnabled(true);
        }

        // The remaining count is maxLength minus the current length, so maxLength 140 with 20
        // characters shows 120. Empty text shows maxLength itself.
        int leftCount = this.dialog.maxLength;
        if (!TextUtils.isEmpty(this.dialog.inputView.getText())) {
            leftCount = this.dialog.maxLength
                    - this.dialog.inputView.getText().length();
        }
        this.dialog.countView.setText(String.valueOf(leftCount));
    }
}
