/*
 * Cancels the running invite task, letting its worker thread be interrupted, when the user cancels
 * the progress dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class InviteLocalFriendCancelListener implements DialogInterface.OnCancelListener {
    final InviteLocalFriendTask task;

    InviteLocalFriendCancelListener(InviteLocalFriendTask inviteLocalFriendTask) {
        this.task = inviteLocalFriendTask;
    }

    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
