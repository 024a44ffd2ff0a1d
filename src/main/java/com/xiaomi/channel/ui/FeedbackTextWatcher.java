/*
 * Recomputes the remaining character count after every edit and passes it to the feedback
 * activity.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the feedback screen's remaining-characters counter in step with the input.
 */
class FeedbackTextWatcher implements TextWatcher {
    final VoIPFeedbackActivity activity;

    FeedbackTextWatcher(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The remaining count is the limit minus the current length; if the limit were 200 and 150
        // characters were typed, 50 is passed, and text longer than the limit passes a negative
        // number.
        activity.updateLimitCount(VoIPFeedbackActivity.MAX_TEXT_LENGTH - s.length());
    }
}
