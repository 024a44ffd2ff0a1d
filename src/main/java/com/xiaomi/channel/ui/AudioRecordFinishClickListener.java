/*
 * Click handler that closes the audio record activity it was constructed with.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Finishes without setting a result.
 */
class AudioRecordFinishClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    AudioRecordFinishClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
