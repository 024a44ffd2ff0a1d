/*
 * Cancels the SMS send task, letting its worker thread be interrupted, when the user cancels its
 * progress dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class InviteSmsCancelListener implements DialogInterface.OnCancelListener {
    final InviteSmsSendTask task;

    InviteSmsCancelListener(InviteSmsSendTask inviteSmsSendTask) {
        this.task = inviteSmsSendTask;
    }

    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
