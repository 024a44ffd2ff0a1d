/*
 * Receives rating bar changes and ignores them; the feedback submit handler reads the rating
 * straight from the bar instead.
 */
package com.xiaomi.channel.ui;

import android.widget.RatingBar;

class VoIPRatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final VoIPFeedbackActivity activity;

    VoIPRatingChangeListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

    }
}
