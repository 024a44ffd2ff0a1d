package com.xiaomi.channel.ui;

import android.view.animation.Animation;

/**
 * Animation listener that clears the animation and notifies the activity
 * when the animation ends.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final XMTabActivity activity;

    AnimationEndListener(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is cleared before notifying the activity, so the view is back in its
        // resting state when onAnimationFinished runs.
        activity.animatedView.clearAnimation();
        activity.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
