/*
 * Resets a connector counter on each packet and reads nothing from the data.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;

/**
 * Sees every packet: anything received on a transport shows it is alive, so the missed
 * heartbeat count of that transport starts again from zero.
 */
class HeartBeatHandler implements ChannelDataListener {
    final MediaConnector connector;

    HeartBeatHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        // Only the counter of the transport that delivered the packet is reset; the other is left
        // as it is.
        if (isViaTcp) {
            this.connector.mTcpHeartBeatCount = 0;
        } else {
            this.connector.mUdpHeartBeatCount = 0;
        }
    }
}
