/*
 * Closes the screen after a successful send: the OK button finishes the task's context, which must
 * be an Activity for the cast to succeed.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.DialogInterface;

class SendCodeDialogClickListener implements DialogInterface.OnClickListener {
    final SendCodeTask task;

    SendCodeDialogClickListener(SendCodeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity) task.context).finish();
    }
}
