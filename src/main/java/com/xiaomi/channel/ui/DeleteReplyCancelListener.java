package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancels the reply-delete task, with interruption, when its progress dialog is cancelled.
 */
class DeleteReplyCancelListener implements DialogInterface.OnCancelListener {

    final DeleteReplyTask task;

    DeleteReplyCancelListener(DeleteReplyTask paramDeleteReplyTask) {
        this.task = paramDeleteReplyTask;
    }

    public void onCancel(DialogInterface paramDialogInterface) {
        this.task.cancel(true);
    }
}
