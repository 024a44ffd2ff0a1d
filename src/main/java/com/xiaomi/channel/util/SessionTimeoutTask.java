/*
 * Timer task that, when it fires while AudioCallUtils.voipData.inCall is still false, sends
 * "reject" for the local session to the peer and ends any active call. If the call has connected
 * by then, it does nothing.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.TimerTask;

final class SessionTimeoutTask extends TimerTask {
    SessionTimeoutTask(String peerId, Context context) {
        this.peerId = peerId;
        this.context = context;
    }

    @Override
    public void run() {
        if (!AudioCallUtils.voipData.inCall) {
            // Not connect yet, it should be time out
            AudioCallUtils.startCallTask(peerId, "reject", AudioCallUtils.getLocalSessionId(), context);
            AudioCallUtils.endCallIfActive();
            MyLog.info("VOIP: Timer out, clean the session resource.");
        }
    }

    final String peerId;
    final Context context;
}
