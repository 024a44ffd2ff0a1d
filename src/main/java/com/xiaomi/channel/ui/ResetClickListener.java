/*
 * Finishes the audio record screen through finishWithResult when the attached view is clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    ResetClickListener(AudioRecordActivity audiorecordactivity) {
        this.activity = audiorecordactivity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
