/*
 * Parses voice packet-loss notices and writes their fields to the debug log with the local uid:
 * timestamp, send and receive counts, and voice send and receive counts. Nothing else changes.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.MediaLog;

class NotifyVoicePkgLoss2Handler implements ChannelDataListener {
    final MediaConnector connector;

    NotifyVoicePkgLoss2Handler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.NotifyVoicePkgLoss2 notifiedData = new MediaProto.NotifyVoicePkgLoss2();
        if (notifiedData.parse(data)) {
            MediaLog.logDebug(this, "NotifyVoicePkgLoss: timestamp " + notifiedData.timestamp + " uid " + this.connector.uid + " sc " + notifiedData.sendCount + " rc " + notifiedData.recvCount + " uid " + this.connector.uid + " vsc " + notifiedData.voiceSendCount + " vrc " + notifiedData.voiceRecvCount);
        }
    }
}
