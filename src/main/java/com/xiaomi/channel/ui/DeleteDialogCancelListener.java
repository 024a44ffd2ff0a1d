package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
    final DeleteMessageTask2 task;

    DeleteDialogCancelListener(DeleteMessageTask2 deleteMessageTask2) {
        task = deleteMessageTask2;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passing true also interrupts the worker thread if the delete is running.
        task.cancel(true);
    }
}
