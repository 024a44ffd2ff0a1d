/*
 * Cancel handler for the reply progress dialog: backing out of the dialog cancels the
 * ReplyWallTask and interrupts its background work if it is running.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ReplyCancelListener implements DialogInterface.OnCancelListener {
    final ReplyWallTask task;

    ReplyCancelListener(ReplyWallTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
