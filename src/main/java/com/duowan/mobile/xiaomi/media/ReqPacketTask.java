/*
 * Carries a resend request from whoever posts it to the connector's client, and drops it when the
 * connector has stopped running by the time it runs.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * Asks the server, on the TCP thread, for the voice packet seq of the sender uid again.
 */
class ReqPacketTask implements Runnable {
    final MediaConnector connector;
    final int seq;
    final int uid;

    ReqPacketTask(MediaConnector connector, int seq, int uid) {
        this.connector = connector;
        this.seq = seq;
        this.uid = uid;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            this.connector.printLog("Request packet uid " + uid + " seq " + seq);
            this.connector.mClient.sendResendVoice(uid, seq);
        }
    }
}
