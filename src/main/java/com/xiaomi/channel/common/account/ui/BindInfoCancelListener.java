/*
 * Cancels the bind-info lookup when its progress dialog is cancelled, passing true so a running
 * background query may be interrupted.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;

class BindInfoCancelListener implements DialogInterface.OnCancelListener {

    final FindPwdBindInfoTask task;

    BindInfoCancelListener(FindPwdBindInfoTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
