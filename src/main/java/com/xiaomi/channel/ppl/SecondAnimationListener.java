/*
 * Handles the end of the second stage of the bump animation. It logs, builds the activity's
 * rotation set once if there is none, and asks the activity to handle the result. Start and repeat
 * do nothing.
 */
package com.xiaomi.channel.ppl;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.xiaomi.channel.common.utils.MyLog;

final class SecondAnimationListener implements Animation.AnimationListener {

    private final PPLCompleteRecordingActivity activity;

    SecondAnimationListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MyLog.info("PPLCompleteRecording:第二步的动画结束！");
        // The set is built only the first time. Because this listener is attached to it, the end
        // of that set would call this method again, and the build is then skipped.
        if (activity.rotateSet == null) {
            activity.rotateSet = new AnimationSet(true);
            activity.rotateSet.addAnimation(activity.rotateAnimation);
            activity.rotateSet.setAnimationListener(this);
        }
        activity.handleResult();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
