/*
 * Contract for a video frame queue ordered by seq. It reports discarded frames to a listener and
 * counts queued key frames.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;

public interface FrameQueue {

    boolean push(VideoFrame frame);

    VideoFrame takeNext(boolean remove);

    VideoFrame getLast();

    VideoFrame dropToKeyFrame();

    void setListener(FrameDropListener listener);

    int size();

    int getIFrameCount();
}
