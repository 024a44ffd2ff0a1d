/*
 * Drives the "+delta" label of the score gain animation. When the animation starts, it shows the
 * label and saves score as the last shown score; when it ends, it hides the label again.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

import com.xiaomi.channel.util.MLPreferenceUtils;

class ScoreAnimationListener implements Animation.AnimationListener {
    final MeActivity activity;
    final int score;
    final int delta;

    ScoreAnimationListener(MeActivity activity, int score, int delta) {
        this.activity = activity;
        this.score = score;
        this.delta = delta;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 0x8 equals View.GONE, and the 0 used at start equals View.VISIBLE.
        activity.miliAddedText.setVisibility(0x8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.miliAddedText.setVisibility(0);
        MLPreferenceUtils.putInt2(activity.context, "Last_Miliao_Scores",
                score);
        activity.miliAddedText.setText("+" + delta);
    }

}
