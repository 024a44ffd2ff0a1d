/*
 * Receives stop-voice packets from either transport and writes them to the connector's log without
 * parsing or acting on them.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;

/**
 * A peer stopped sending voice; only logged, its player ends on its own timeout.
 */
class StopVoiceHandler implements ChannelDataListener {
    final MediaConnector connector;

    StopVoiceHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        // isViaTcp only changes the log text.
        this.connector.printLog("Stop voice received via " + (isViaTcp ? "TCP" : "UDP"));
    }
}
