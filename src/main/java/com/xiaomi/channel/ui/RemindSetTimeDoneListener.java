/*
 * Opens the repeat-day dialog when its control is clicked, by calling showRepeatDialog on the
 * owning reminder time activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class RemindSetTimeDoneListener implements View.OnClickListener {
    final RemindSetTimeActivity activity;

    RemindSetTimeDoneListener(RemindSetTimeActivity remindSetTimeActivity) {
        this.activity = remindSetTimeActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showRepeatDialog();
    }
}
