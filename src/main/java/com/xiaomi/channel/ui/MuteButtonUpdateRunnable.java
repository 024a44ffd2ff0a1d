/*
 * Sets the audio and video mute buttons to the same state from one flag. True shows the mute_01
 * icon and enables both buttons; false shows mute_03 and disables both.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel_mface.R;

class MuteButtonUpdateRunnable implements java.lang.Runnable {

    final AudioCallActivity activity;
    final boolean mute;

    MuteButtonUpdateRunnable(AudioCallActivity callActivity, boolean flag) {
        activity = callActivity;
        mute = flag;
    }

    @Override
    public void run() {
        activity.muteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                mute ? R.drawable.phone_icon_mute_01 : R.drawable.phone_icon_mute_03, 0, 0);
        activity.muteButton.setEnabled(mute);
        // The inverted test picks the same drawable as the audio button above, keeping the two
        // buttons in step.
        activity.videoMuteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                !mute ? R.drawable.phone_icon_mute_03 : R.drawable.phone_icon_mute_01, 0, 0);
        activity.videoMuteButton.setEnabled(mute);
    }
}
