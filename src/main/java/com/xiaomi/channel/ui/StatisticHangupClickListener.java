package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Listener for statistics and hang up on click.
 */
class StatisticHangupClickListener implements View.OnClickListener {
    final AudioCallActivity activity;
    /**
     * Constructor with activity as arguments.
     * @param activity The activity hosting the listener.
     */
    StatisticHangupClickListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
         // The event is recorded before the call is dropped.
         MiliaoStatistic.recordEvent(activity.context, 2461);
         activity.dropCall();
    }
}
