/*
 * Handles the mute button of a call screen. It toggles the mute state, redraws the icons on both
 * the audio and the video mute buttons, and records a statistics event.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Listener for toggle mute on click.
 */
class MuteToggleListener implements View.OnClickListener {
    final AudioCallActivity activity;
    /**
     * Constructor with activity as arguments.
     * @param activity The activity hosting the listener.
     */
    MuteToggleListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        AudioCallUtils.toggleMute();
        // The icons are chosen after the toggle, so they follow whatever dataModel.muted holds at
        // that moment.
        activity.muteButton.setCompoundDrawablesWithIntrinsicBounds(0, activity.dataModel.muted
                ? R.drawable.phone_icon_mute_02 : R.drawable.phone_icon_mute_01, 0, 0);
        // The condition is negated and the branches are swapped, so this button always gets the
        // same icon as muteButton: muted gives _02, unmuted gives _01.
        activity.videoMuteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                !activity.dataModel.muted
                ? R.drawable.phone_icon_mute_01 : R.drawable.phone_icon_mute_02, 0, 0);

        // While a reset is pending, one fixed event is recorded instead of the separate mute and
        // unmute events.
        if (activity.dataModel.pendingReset) {
            MiliaoStatistic.recordEvent(activity.context, 2460);
        } else {
            MiliaoStatistic.recordEvent(activity.context,
            activity.dataModel.muted ? 2145 : 2146);
        }
    }
}
