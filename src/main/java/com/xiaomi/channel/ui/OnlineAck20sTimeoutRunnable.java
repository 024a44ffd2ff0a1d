/*
 * Runs as the UI-thread body of OnlineAck20sTimerTask. If the channel is still not ready and the
 * call has not ended when it runs, it logs, shows a relay-failure toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class OnlineAck20sTimeoutRunnable implements java.lang.Runnable {

    final OnlineAck20sTimerTask task;

    OnlineAck20sTimeoutRunnable(OnlineAck20sTimerTask onlineAck20sTimerTask) {
        task = onlineAck20sTimerTask;
    }

    @Override
    public void run() {
        // Returning here turns a late firing into a no-op once the channel is up or the call is
        // over.
        if (task.activity.channelReady || task.activity.callEnded)
            return;
        MyLog.info("VOIP: drop the phone call because the we didn't receive the online ack in 20 secs");
        Toast.makeText(task.activity.context, task.activity.context.getString(R.string.phone_connect_relay_mananger_failed), Toast.LENGTH_LONG).show();
        task.activity.dropCall();
    }
}
