/*
 * Shows the activity's edit panel when the attached view is clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    StopClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showEditPanel();
    }
}
