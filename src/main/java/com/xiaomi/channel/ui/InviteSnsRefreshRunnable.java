/*
 * Asks the application's SNS manager to refresh the binding for the load task's activity and SNS
 * type. The load task posts this to the UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.data.AppGlobals;

class InviteSnsRefreshRunnable implements Runnable {
    final InviteSnsLoadTask task;

    InviteSnsRefreshRunnable(InviteSnsLoadTask inviteSnsLoadTask) {
        this.task = inviteSnsLoadTask;
    }

    public void run() {
        AppGlobals.getApplication().getSnsManager().refreshBinding(this.task.activity, this.task.activity.snsType);
    }
}
