/*
 * Cancels the wrapped AsyncTask, whatever its type parameters, when the dialog is cancelled,
 * passing true so a running worker thread may be interrupted.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class PhoneTaskCancelListener implements DialogInterface.OnCancelListener {
    final AsyncTask<?, ?, ?> task;
    final InputPhoneActivity activity;

    PhoneTaskCancelListener(InputPhoneActivity activity, AsyncTask<?, ?, ?> task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
