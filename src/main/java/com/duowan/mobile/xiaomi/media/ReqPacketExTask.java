/*
 * Sends one split-voice resend request through the connector's client when run, unless the
 * connector has stopped by then.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * The split voice form of ReqPacketTask: asks for one packet, seq, of the sender uid.
 */
class ReqPacketExTask implements Runnable {
    final MediaConnector connector;
    final int seq;
    final int uid;

    ReqPacketExTask(MediaConnector connector, int seq, int uid) {
        this.connector = connector;
        this.seq = seq;
        this.uid = uid;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            this.connector.printLog("Request Ex packet uid " + uid + " seq " + seq);
            // A count of 1 and flag 0 ask for this single packet.
            this.connector.mClient.sendResendVoiceEx(uid, seq, 1, 0);
        }
    }
}
