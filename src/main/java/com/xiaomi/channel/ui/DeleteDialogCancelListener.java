package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
    final DeleteNotificationMessageTask task;

    DeleteDialogCancelListener(DeleteNotificationMessageTask deleteMessageTask2) {
        task = deleteMessageTask2;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passing true also interrupts the worker thread if the delete is running.
        task.cancel(true);
    }
}
