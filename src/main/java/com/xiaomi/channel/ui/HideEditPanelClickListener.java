/*
 * Calls hideEditPanel on the AudioRecordActivity it was built with whenever a view it is set on is
 * clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Hides the edit panel.
 */
class HideEditPanelClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    HideEditPanelClickListener(AudioRecordActivity audiorecordactivity) {
        this.activity = audiorecordactivity;
    }

    public void onClick(View view) {
        activity.hideEditPanel();
    }
}
