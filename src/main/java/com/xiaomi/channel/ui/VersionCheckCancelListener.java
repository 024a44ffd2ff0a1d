package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Listener for check version cancel option.
 */
class VersionCheckCancelListener implements DialogInterface.OnCancelListener {
    final XMTabActivity.VersionCheckTask task;

    /**
     * Constructor with outer class VersionCheckTask instance as argument.
     * @param task The outer class VersionCheckTask instance used
     * to perform cancel by the listener's implementation.
     */
    VersionCheckCancelListener(XMTabActivity.VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The task may not have started yet; a running one is cancelled with interruption allowed.
        if (task.asyncTask != null) {
            task.asyncTask.cancel(true);
        }
    }
}
