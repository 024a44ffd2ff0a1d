/*
 * Replies to each parsed packet-count notice. It logs the notice and sends a loss report through
 * the channel carrying the local uid, the current time and the send count taken from the notice.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;

class NotifyVoicePkgNumHandler implements ChannelDataListener {
    final MediaConnector connector;

    NotifyVoicePkgNumHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.NotifyVoicePkgNum pkgNotify = new MediaProto.NotifyVoicePkgNum();
        if (pkgNotify.parse(data)) {
            YYLogger.debug("yy-media", String.format("###[NotifyVoicePkgNum]<<<sndCount(%d),uid(%d)", Integer.valueOf(pkgNotify.sendCount), Integer.valueOf(pkgNotify.uid)));
            // The cast keeps only the low 32 bits of the millisecond clock.
            int timestamp = (int) System.currentTimeMillis();
            this.connector.mClient.sendNotifyPkgLoss(this.connector.uid, timestamp, pkgNotify.sendCount);
        }
    }
}
