package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Finishes without setting a result.
 */
class FinishClickListener2 implements View.OnClickListener {
    final AudioRecordActivity activity;

    FinishClickListener2(AudioRecordActivity audiorecordactivity) {
        this.activity = audiorecordactivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
