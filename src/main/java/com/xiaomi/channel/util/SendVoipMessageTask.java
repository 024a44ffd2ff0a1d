/*
 * Runnable that logs, then sends one VOIP message to a peer through
 * MLServiceClient.sendVoipMessage, with the given type, session content and notifyOfflineIfError
 * flag. All values are fixed at construction, so it can run later on any thread.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;

final class SendVoipMessageTask implements Runnable {
    SendVoipMessageTask(String peerId, String type, String session, boolean notifyOfflineIfError, Context context) {
        this.peerId = peerId;
        this.type = type;
        this.session = session;
        this.notifyOfflineIfError = notifyOfflineIfError;
        this.context = context;
    }

    @Override
    public void run() {
        MyLog.info("VOIP: Send voip message to: " + peerId + ", type: " + type + ", content" + session);
            MLServiceClient.sendVoipMessage(peerId, type, session, notifyOfflineIfError, context);
    }

    final String peerId;
    final String type;
    final String session;
    final boolean notifyOfflineIfError;
    final Context context;

}
