/*
 * Handles raw protocol type 5 payloads while VideoClient's video stream runs: each buffer is
 * logged with its limit, then pushed to ConnectionHub's connection manager.
 */
package com.duowan.mobile.ipc;

import static com.duowan.mobile.util.YYLogger.BIZ_TAG;

import com.duowan.mobile.net.RawPacketHandler;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;

class VideoDataReceiver implements RawPacketHandler {
    final VideoClient client;

    VideoDataReceiver(VideoClient client) {
        this.client = client;
    }

    @Override
    public void handle(ByteBuffer data) {
        YYLogger.debug(BIZ_TAG, "recv PPackVideoStreamData from network, len=" + data.limit());
        
        ConnectionHub.connManager.pushBuffer(data);
    }
}
