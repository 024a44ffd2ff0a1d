package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Hides the edit panel.
 */
class StartClickListener2 implements View.OnClickListener {
    final AudioRecordActivity activity;

    StartClickListener2(AudioRecordActivity audiorecordactivity) {
        this.activity = audiorecordactivity;
    }

    public void onClick(View view) {
        activity.hideEditPanel();
    }
}
