/*
 * Watches text input on the audio record screen. It enables the post button, shows how many
 * characters remain and copies the text into audioEdit.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CharCountWatcher implements TextWatcher {

    final AudioRecordActivity activity;

    CharCountWatcher(AudioRecordActivity activity) {
        this.activity = activity;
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

        if (TextUtils.isEmpty(s)) {
            activity.postButton.setEnabled(false);
        } else {
            activity.postButton.setEnabled(true);
        }

        // The count uses wallEditInput's length rather than s: 25 characters there show 115, and
        // more than 140 show a negative number.
        int left = 140;
        if (!TextUtils.isEmpty(activity.wallEditInput.getText())) {
            left = left - activity.wallEditInput.getText().length();
        }
        
        activity.limitCountText.setText(String.valueOf(left));
        activity.audioEdit.setText(s);
    }
}
