/*
 * Cancels the given AsyncTask, interrupting its thread, when the dialog it is attached to is
 * cancelled. A cancelled task then skips onPostExecute and its result handling.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final AsyncTask task;
    final SetNameActivity activity;

    TaskCancelListener(SetNameActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
