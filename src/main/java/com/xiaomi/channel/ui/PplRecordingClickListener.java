/*
 * Launches PPLCompleteRecordingActivity from the find-friend screen when tapped, then records one
 * statistic action.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.ppl.PPLCompleteRecordingActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class PplRecordingClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    PplRecordingClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }

    public void onClick(View view)
    {
        PPLCompleteRecordingActivity.launch(activity);
        MiliaoStatistic.recordAction(activity, 2341);
    }
}
