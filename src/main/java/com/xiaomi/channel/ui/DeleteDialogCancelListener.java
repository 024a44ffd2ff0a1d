/*
 * Cancels the bound delete task, with interruption allowed, whenever its dialog is cancelled, for
 * example by the back key.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
    final DeleteNotificationMessageTask task;

    DeleteDialogCancelListener(DeleteNotificationMessageTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
