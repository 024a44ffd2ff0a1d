/*
 * Animation listener for the compose screen. Only onAnimationEnd has code, a check on the
 * recording panel's visibility; the start and repeat callbacks are empty.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

class ComposeAnimationListener implements android.view.animation.Animation.AnimationListener {

    final ComposeMessageActivity activity;

    ComposeAnimationListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 0 is View.VISIBLE, so the test is true while the recording panel is shown.
        if (activity.recordingPanel.getVisibility() == 0) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
