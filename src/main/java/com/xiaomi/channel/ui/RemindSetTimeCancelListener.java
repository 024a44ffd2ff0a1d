/*
 * Closes the reminder time screen when its cancel control is clicked, by finishing the owning
 * activity without setting a result.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class RemindSetTimeCancelListener implements View.OnClickListener {
    final RemindSetTimeActivity activity;

    RemindSetTimeCancelListener(RemindSetTimeActivity remindSetTimeActivity) {
        this.activity = remindSetTimeActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
