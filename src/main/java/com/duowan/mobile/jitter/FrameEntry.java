/*
 * Mutable holder with public fields and no logic, filled in two steps: result first, then the
 * controller's three fields, which it chooses from that result.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;

/**
 * What a poll of the video jitter buffer hands to the player: the frame to decode, if any, and
 * how to treat it. JitterBuffer sets result (0 normal, 1 too early, 2 empty, 3 buffering, 4 play
 * faster, 5 jump); JitterController sets action, waitMs (how long to wait before the next poll) and
 * inOrder (false after a loss, until the next I-frame).
 */
public class FrameEntry {
    public VideoFrame frame;
    public int result;
    public int action;
    public int waitMs;
    public boolean inOrder;
}
