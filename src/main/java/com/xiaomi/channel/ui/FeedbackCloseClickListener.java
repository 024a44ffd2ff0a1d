/*
 * Close button handler for the VoIP feedback screen; it reports whatever score statisticsUtils
 * already holds, because no rating is copied in here.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closing still reports the call statistics before finishing.
 */
class FeedbackCloseClickListener implements View.OnClickListener {
    final VoIPFeedbackActivity activity;

    FeedbackCloseClickListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.statisticsUtils.reportStatistics();
        activity.finish();
    }
}
