/*
 * Finishes the screen behind the password task when the user confirms its success dialog. The
 * task's context must be an Activity for this cast to succeed.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityListener implements android.content.DialogInterface.OnClickListener {
    final SendPasswordTask task;

    FinishActivityListener(SendPasswordTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        ((Activity)task.context).finish();
    }
}
