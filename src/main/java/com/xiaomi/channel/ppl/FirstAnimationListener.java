/*
 * Drives the first stage of the bump animation on the complete-recording screen. On start it
 * disables the three buttons and swaps the bump button's artwork. It hides the text and up image,
 * shows the star image, runs the given animation set on it, and plays a sound if sound is enabled.
 * On end it hides the bump button and lets the activity handle the result.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.xiaomi.channel_mface.R;

final class FirstAnimationListener implements Animation.AnimationListener {
    private final PPLCompleteRecordingActivity activity;

    private final AnimationSet animationSet;

    FirstAnimationListener(PPLCompleteRecordingActivity activity, AnimationSet animationSet) {
        this.activity = activity;
        this.animationSet = animationSet;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The buttons are disabled first so that no click can start another action while the
        // animation runs.
        activity.bumpButton.setEnabled(false);
        activity.rightButton.setEnabled(false);
        activity.leftButton.setEnabled(false);

        activity.bumpButton.setBackgroundResource(R.drawable.ppl_button_peng_2);
        activity.pengText.setVisibility(View.INVISIBLE);
        activity.pengUpImage.setVisibility(View.INVISIBLE);
        activity.starImage.setVisibility(View.VISIBLE);
        activity.starImage.startAnimation(animationSet);
        if (PPLCompleteRecordingActivity.soundEnabled) {
            // play uses volume 1 on both channels, priority 0, no loop and rate 1. The returned
            // stream id is kept on the activity.
            activity.soundStreamId = activity.soundPool.play(activity.soundIds.get(1),
                    1, 1, 0, 0, 1f);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.bumpButton.setVisibility(View.GONE);
        activity.handleResult();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
