/*
 * Cancels the running BindCheckTask, interrupting its worker thread, when its progress dialog is
 * cancelled, so a cancelled check never reaches its result dialog.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;

class BindCheckCancelListener implements DialogInterface.OnCancelListener {
    
    final BindCheckTask bindCheckTask;
    
    BindCheckCancelListener(BindCheckTask bindCheckTask) {
        this.bindCheckTask = bindCheckTask;
    }
    
    public void onCancel(DialogInterface dialog) {
        this.bindCheckTask.cancel(true);
    }
}
