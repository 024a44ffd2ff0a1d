/*
 * Notified with each video frame that a queue or jitter buffer discards instead of playing.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;

public interface FrameDropListener {
    public void onFrameDropped(VideoFrame frame);
}
