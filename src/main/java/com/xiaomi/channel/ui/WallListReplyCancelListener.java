/*
 * Dialog cancel listener that stops a WallListReplyTask when the user cancels its progress dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancels the reply task when its progress dialog is cancelled.
 */
class WallListReplyCancelListener implements android.content.DialogInterface.OnCancelListener {

    /**
     * The task whose dialog this listener is attached to; set once in the constructor.
     */
    final WallListReplyTask owner;

    WallListReplyCancelListener(WallListReplyTask replyTask) {
        owner = replyTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // true allows the running background thread to be interrupted.
        owner.cancel(true);
    }
}
