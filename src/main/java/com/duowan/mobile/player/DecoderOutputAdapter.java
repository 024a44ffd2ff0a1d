/*
 * Sends each decoded YUV frame, with its width and height, to ConnectionHub's connection state,
 * along with the player that owns the decoder.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.codec.DecodedFrameCallback;

import java.nio.ByteBuffer;

/**
 * Forwards decoded frames to the connection hub.
 *
 */
class DecoderOutputAdapter implements DecodedFrameCallback {

    final VideoPlayer owner;
    
    DecoderOutputAdapter(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameDecoded(ByteBuffer yuv, int w, int h) {
        ConnectionHub.getConnState().sendBuffer(owner, yuv, w, h);
    }
}
