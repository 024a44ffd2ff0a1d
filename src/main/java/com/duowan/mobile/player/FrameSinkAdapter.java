/*
 * Returns a dropped frame's data buffer to the owning player's bufferPool; the player registers
 * this listener with its jitter controller and render thread.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.jitter.FrameDropListener;

class FrameSinkAdapter implements FrameDropListener {

    final VideoPlayer owner;

    FrameSinkAdapter(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameDropped(VideoFrame frame) {
        owner.bufferPool.giveBack(frame.data);
    }
}
