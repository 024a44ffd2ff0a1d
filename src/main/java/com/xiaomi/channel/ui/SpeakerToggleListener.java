package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Listener for toggle speaker on click.
 */
class SpeakerToggleListener implements View.OnClickListener {
    final AudioCallActivity activity;
    /**
     * Constructor with activity as arguments.
     * @param activity The activity hosting the listener.
     */
    SpeakerToggleListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        AudioCallUtils.toggleSpeakerRoute(activity.context);
        // The icon is read from dataModel.videoEnabled after toggling; _02 means the speaker is on.
        activity.handsFreeButton.setCompoundDrawablesWithIntrinsicBounds(0, activity.dataModel.videoEnabled
                ? R.drawable.phone_icon_hands_free_02
                        : R.drawable.phone_icon_hands_free_01, 0, 0);
        // Only switching the speaker on is recorded.
        if (activity.dataModel.videoEnabled) {
            MiliaoStatistic.recordEvent(activity.context, 2144);
        }
    }
 }
