package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Listener for switching camera on click.
 */
class SwitchCameraListener implements View.OnClickListener {
    final AudioCallActivity activity;
    /**
     * Constructor with activity as arguments.
     * @param activity The activity hosting the listener.
     */
    SwitchCameraListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Ignored without a video engine; the task dereferences it.
        if (activity.videoCallController.videoSdk != null) {
            MiliaoStatistic.recordEvent(activity.context, 2462);
            new SwitchCameraTask(this).execute();
        }
    }
}
