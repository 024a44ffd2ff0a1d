/*
 * When the dialog is cancelled, cancels the held AsyncTask with mayInterruptIfRunning set, so
 * onCancelled runs instead of onPostExecute.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class EmailTaskCancelListener implements DialogInterface.OnCancelListener {
    final InputNameEmailActivity activity;
    final AsyncTask         task;

    EmailTaskCancelListener(InputNameEmailActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
