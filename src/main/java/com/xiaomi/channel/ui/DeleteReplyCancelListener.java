/*
 * Cancels the given DeleteReplyTask, allowing interruption, when the user dismisses the task's
 * progress dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteReplyCancelListener implements DialogInterface.OnCancelListener {

    final DeleteReplyTask task;

    DeleteReplyCancelListener(DeleteReplyTask task) {
        this.task = task;
    }

    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
