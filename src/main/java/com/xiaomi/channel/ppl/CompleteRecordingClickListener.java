/*
 * Treats a click on the complete-recording screen as a recording error by calling onRecordingError
 * with true.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

final class CompleteRecordingClickListener implements View.OnClickListener {

    private final PPLCompleteRecordingActivity activity;

    CompleteRecordingClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRecordingError(true);
    }

}
