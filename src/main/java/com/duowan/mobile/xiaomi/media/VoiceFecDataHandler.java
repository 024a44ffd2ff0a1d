/*
 * Parses incoming voice FEC packets and logs their header fields and payload length. It then
 * passes each one with the current server address to the voice listener. Without a listener, the
 * packet is only logged.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.MediaLog;

class VoiceFecDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    VoiceFecDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.VoiceFecData resData = new MediaProto.VoiceFecData();
        if (resData.parse(data)) {
            // payload must be non-null after a successful parse, because its length is read for
            // the log line.
            MediaLog.logDebug(this, String.format("[Fec Receiver] FEC packet parsed: fromUid: %d, type: %d, rowCount: %d, colCount: %d, seq: %d, resetFlag: %b, payload length: %d", resData.fromUid, resData.type, resData.rowCount, resData.colCount, resData.seq, resData.resetFlag, resData.payload.length));
            if (this.connector.mVoiceDataHandler != null) {
                this.connector.mVoiceDataHandler.onVoiceFecData(resData, this.connector.mCurrentAddress);
            }
        }
    }
}
