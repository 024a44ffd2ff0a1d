/*
 * Runs as the UI-thread body of OnlineAck5sTimerTask. Unless the remote side has replied or the
 * call has already ended, it logs, shows a no-ack-from-callee toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class OnlineAck5sTimeoutRunnable implements java.lang.Runnable {

    final OnlineAck5sTimerTask task;

    OnlineAck5sTimeoutRunnable(OnlineAck5sTimerTask onlineAckTimerTask) {
        task = onlineAckTimerTask;
    }

    @Override
    public void run() {
        // Either flag makes a firing after a reply or a hangup leave the call alone.
        if (task.activity.remoteReplied || task.activity.callEnded) {
            return;
        }
        MyLog.info("VOIP: drop the phone call because the we didn't receive the online ack in 5 secs");
        Toast.makeText(task.activity.context, task.activity.context.getString(R.string.phone_failed_recv_ack_from_callee), Toast.LENGTH_LONG).show();
        task.activity.dropCall();
    }
}
