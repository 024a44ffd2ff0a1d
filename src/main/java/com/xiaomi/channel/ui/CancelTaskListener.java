/*
 * When its progress dialog is dismissed by cancel, cancels the password task with interruption
 * allowed.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    final SendPasswordTask task;

    CancelTaskListener(SendPasswordTask task) {
        this.task = task;
    }

    public void onCancel(DialogInterface dialog)
    {
        task.cancel(true);
    }
}
