/*
 * Chains a follow-up animation onto the avatar image. When one animation ends, it resets the image
 * to a fixed drawable. While the call is not yet talking, it then starts the stored next animation
 * on the same view.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

import com.xiaomi.channel_mface.R;

class AvatarPulseAnimationListener implements android.view.animation.Animation.AnimationListener {

    final Animation animation;
    final AudioCallActivity activity;

    AvatarPulseAnimationListener(AudioCallActivity callActivity, Animation nextAnimation) {
        activity = callActivity;
        animation = nextAnimation;
    }

    @Override
    public void onAnimationEnd(Animation endedAnimation) {
        activity.miImage.setImageResource(R.drawable.voip_line_mi_002);
        // Once talking is true the chain stops here, leaving the image on the reset drawable.
        if (!activity.talking)
            activity.miImage.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation repeatedAnimation) {
    }

    @Override
    public void onAnimationStart(Animation startedAnimation) {
    }
}
