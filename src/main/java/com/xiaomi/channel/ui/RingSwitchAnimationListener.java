/*
 * Alternates the two ring images around an animation. At start it shows transImage2, hides
 * transImage and resets the avatar drawable. At end it swaps the images back and, unless talking,
 * starts the stored animation on transImage.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

import com.xiaomi.channel_mface.R;

class RingSwitchAnimationListener implements android.view.animation.Animation.AnimationListener {

    final Animation animation;
    final AudioCallActivity activity;

    RingSwitchAnimationListener(AudioCallActivity callActivity, Animation nextAnimation) {
        activity = callActivity;
        animation = nextAnimation;
    }

    @Override
    public void onAnimationEnd(Animation endedAnimation) {
        // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so the hidden image still keeps
        // its layout space.
        activity.transImage2.setVisibility(4);
        activity.transImage.setVisibility(0);
        if (!activity.talking)
            activity.transImage.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation repeatedAnimation) {
    }

    @Override
    public void onAnimationStart(Animation startedAnimation) {
        activity.transImage.setVisibility(4);
        activity.transImage2.setVisibility(0);
        activity.miImage.setImageResource(R.drawable.voip_line_mi_001);
    }
}
