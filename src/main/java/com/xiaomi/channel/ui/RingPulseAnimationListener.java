/*
 * Restarts the stored animation on the second ring image each time an animation ends, looping
 * until talking becomes true. Start and repeat events are ignored.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

class RingPulseAnimationListener implements android.view.animation.Animation.AnimationListener {

    final Animation animation;
    final AudioCallActivity activity;

    RingPulseAnimationListener(AudioCallActivity callActivity, Animation nextAnimation) {
        activity = callActivity;
        animation = nextAnimation;
    }

    @Override
    public void onAnimationEnd(Animation endedAnimation) {
        // Checked at each end, so the loop stops at the first end after talk begins.
        if (!activity.talking)
            activity.transImage2.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation repeatedAnimation) {
    }

    @Override
    public void onAnimationStart(Animation startedAnimation) {
    }
}
