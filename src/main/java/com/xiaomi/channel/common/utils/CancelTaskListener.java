/*
 * Calls cancel(true) on the held task whenever the dialog this listener is registered on is
 * cancelled.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    CancelTaskListener(UpdatingTask task) {
        super();
        this.task = task;
    }

    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }

    final UpdatingTask task;
}
