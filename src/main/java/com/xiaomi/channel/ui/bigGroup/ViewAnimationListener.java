/*
 * Animation listener tied to the compose activity. At the end it checks whether the recording
 * panel is visible (0 is View.VISIBLE) but takes no action, and its start and repeat callbacks are
 * empty.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {
    final MucComposeMessageActivity activity;

    ViewAnimationListener(MucComposeMessageActivity mucComposeMessageActivity) {
        this.activity = mucComposeMessageActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.activity.recordingPanel.getVisibility() == 0) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
