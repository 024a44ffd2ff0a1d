/*
 * Receives a frame once all its packets have arrived and been assembled.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;

public interface FrameReadyListener {

    public void onFrameReady(int frameSeq, VideoFrame frame);
}
