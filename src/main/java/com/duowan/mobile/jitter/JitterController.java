/*
 * Decides when each buffered video frame is played, using timestamp spacing and a network-based
 * target delay. While IDLE, push fills a LinkedFrameQueue until the span between queued timestamps
 * exceeds the clamped target delay. It then switches to FILLING and fires the ready listener.
 * getNextPlayout plays the head once the gap since the previous frame's timestamp has passed in
 * wall time, or at once when the buffer is over-full. It drops back to IDLE when the queue
 * empties. Sequence gaps raise bufferScale, which decays during steady playback. push and
 * getNextPlayout share state under this object's lock.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

// PTS校准模式下的jitter控制器

public class JitterController {
    /**
     * Only IDLE and FILLING are ever assigned in this class; getNextPlayout throws for any other
     * value.
     */
    public static final int STATE_IDLE = 0;

    private static final int STATE_PLAYING = 1;
    public static final int STATE_FILLING = 2;

    /**
     * Bounds in ms that clampDelay applies after scaling.
     */
    private static final int MIN_BUFFER_MS = 500;
    private static final int MAX_BUFFER_MS = 5000;
    /**
     * Upper limit for bufferScale.
     */
    private static final int MAX_EXTRA_BUFFER = 4;

    /**
     * bufferScale grows by 0.5 on each detected loss and shrinks by 0.25 at most once per 10 s of
     * playback, never below 1.0.
     */
    private static final long SCALE_RESET_INTERVAL_MS = 10*1000;
    private static final double SCALE_UP_STEP = 0.5;
    private static final double SCALE_DOWN_STEP = 0.25;

    private LinkedFrameQueue jitterQueue;
    private DataReadyListener readyListener;
    private FrameDropListener dropListener;

    private int state;
    private int lastPlayedSeq;

    private long lastPlayTime;
    /**
     * Timestamp (size field) and wall time of the last played frame; their differences set the
     * wait before the next frame.
     */
    private int lastPlayedTs;

    private double bufferScale;
    private long lastAdjustTime;

    /**
     * True from a sequence gap until an I-frame reaches the head; frames played meanwhile are
     * marked out of order.
     */
    private boolean lossDetected;
    private long lossTime;

    public JitterController() {
        jitterQueue = new LinkedFrameQueue(100);
        state = STATE_IDLE;
        lastPlayedSeq = -1;

        lastPlayTime = 0;
        lastPlayedTs = 0;
        bufferScale = 1.0;

        lossDetected = false;
    }

    /**
     * Scales the delay by bufferScale, truncating to int, then clamps it to 500–5000 ms. E.g. 300
     * × 1.5 = 450 becomes 500, and 2000 × 4 = 8000 becomes 5000.
     */
    private int clampDelay(int delay) {
        delay *= bufferScale;

        if (delay < MIN_BUFFER_MS) {
            delay = MIN_BUFFER_MS;
        } else if (delay > MAX_BUFFER_MS) {
            delay = MAX_BUFFER_MS;
        }

        return delay;
    }

    /**
     * Starts from the active connection's RTT. Outside TCP mode it adds the prober's RTO, or
     * doubles the RTT when the RTO is not positive; e.g. RTT 120 and RTO 300 give 420.
     */
    private int getTargetDelay() {
        int duration = ConnectionHub.getConnProberInfo().getRto();
        int lentency = ConnectionHub.getActiveConnection().getRtt();

        boolean tcpMode = ConnectionHub.getConnState().isTcpMode();
        if (!tcpMode) {
            if (duration > 0) {
                lentency = lentency + duration;
            } else {
                lentency = lentency * 2;
            }
        }

        return lentency;
    }

    public synchronized FrameEntry getNextPlayout() {
        FrameEntry result = new FrameEntry();

        int targetDelay = getTargetDelay();

        if (state == STATE_IDLE) {
            // buffer处于空闲状态时，只需等待采样间隔时间
            result.action = 0;
            result.waitMs = 1000;
        } else if (state == STATE_FILLING) {
            // 当前在接收状态，审视一下前向队列长度，决定播放与否
            VideoFrame frame = jitterQueue.takeNext(false);

            if (frame == null) {
                // 没帧了，切换到空闲状态
                result.frame = null;
                result.waitMs = 1000;
                state = STATE_IDLE;

                YYLogger.info("yy-jitter", "[poll]switch to empty state.");
            } else {
                // An I-frame at the head ends a loss period; the log records how long it took to
                // arrive after the loss.
                if (frame.type == 1) {
                    if (lossDetected) {
                        long now = System.currentTimeMillis();
                        YYLogger.info("yy-jitter",
                                "[pull]got first i-frame after loss! seq="
                                        + frame.seq + " jitter_len="
                                        + jitterQueue.size());
                        YYLogger.verbose("yy-jitter",
                                "[pull]stuck ms:" + (now - lossTime));
                    }

                    lossDetected = false;
                } else if (!lossDetected && frame.type != 1) {
                    // A non-consecutive head after playback has started begins a loss period and
                    // raises bufferScale, capped at 4. Setting lastPlayedSeq to -1 lets the next
                    // frame play without waiting.
                    if (frame.seq != lastPlayedSeq + 1 && lastPlayedSeq != -1) {
                        YYLogger.warn("yy-jitter", "[pull]frame discrete:"
                                + lastPlayedSeq + "->" + frame.seq
                                + ", jitter_len=" + jitterQueue.size());
                        lossDetected = true;
                        lossTime = System.currentTimeMillis();
                        lastPlayedSeq = -1;

                        lastAdjustTime = lossTime;
                        bufferScale += SCALE_UP_STEP;
                        if (bufferScale > MAX_EXTRA_BUFFER) {
                            bufferScale = MAX_EXTRA_BUFFER;
                        }
                        YYLogger.info("yy-jitter", "##increase buffer to "
                                + bufferScale);
                    }
                }

                long now = System.currentTimeMillis();
                boolean fast = false;

                // If the span between queued timestamps exceeds the clamped delay, the buffer is
                // over-full and playback stops pacing. E.g. head 1000, tail 1800 and delay 500 set
                // fast.
                VideoFrame backFrame = jitterQueue.getLast();
                if (backFrame != null) {
                    int tsdif = backFrame.size - frame.size;

                    int bufdelay = clampDelay(targetDelay);
                    YYLogger.info("yy-jitter", "duration=" + tsdif + ",bufdelay="
                            + bufdelay);

                    if (tsdif > bufdelay) {
                        fast = true;
                    }
                }

                // Remaining wait is the timestamp step from the last played frame minus the wall
                // time already passed. E.g. a step of 66 with 40 ms elapsed gives 26, so the frame
                // is held.
                int diffMs = (int) (frame.size - lastPlayedTs - (now - lastPlayTime));
                if (fast || diffMs <= 10 || lastPlayedSeq == -1) {
                    // diff非常小时直接播放
                    result.action = 2;
                    // The head is removed and played. waitMs is 100 normally and 0 when over-full.
                    result.frame = jitterQueue.takeNext(true);
                    result.waitMs = 100;

                    boolean inOrder = true;
                    if (lossDetected) {
                        inOrder = false;
                    }

                    result.inOrder = inOrder;
                    if (fast) {
                        result.waitMs = 0;
                    }
                    YYLogger.verbose("yy-jitter", "normal played: " + frame.seq + ",wait=" + result.waitMs);

                    lastPlayTime = System.currentTimeMillis();
                    lastPlayedTs = frame.size;
                    lastPlayedSeq = frame.seq;

                    // A play more than 10 s after the last adjustment lowers bufferScale by 0.25
                    // toward 1.0 and restarts the timer.
                    if (lastPlayTime - lastAdjustTime > SCALE_RESET_INTERVAL_MS) {
                        bufferScale -= SCALE_DOWN_STEP;
                        if (bufferScale < 1.0) {
                            bufferScale = 1.0;
                        }
                        lastAdjustTime = lastPlayTime;
                        YYLogger.info("yy-jitter", "##decrease buffer to " + bufferScale);
                    }
                } else {
                    // 等满pts差后再播放
                    result.frame = null;
                    result.action = 2;
                    // No frame is returned; the result carries the remaining diffMs as the wait.
                    result.waitMs = diffMs;
                }
            }
        } else {
            throw new IllegalStateException();
        }

        return result;
    }

    public void setReadyListener(DataReadyListener listener) {
        this.readyListener = listener;
    }

    public void setDropListener(FrameDropListener listener) {
        this.dropListener = listener;
        jitterQueue.setListener(listener);
    }

    /**
     * Rejects frames at or below the last played seq and reports them as dropped. Returns false on
     * every path, so the result does not say whether the frame was queued.
     */
    public synchronized boolean push(VideoFrame frame) {
        if (lastPlayedSeq != -1 && frame.seq <= lastPlayedSeq) {
            YYLogger.warn("yy-jitter", "[jitter]drop late frame.seq=" + frame.seq
                    + ",last seq=" + lastPlayedSeq);
            if (dropListener != null) {
                dropListener.onFrameDropped(frame);
            }
        } else {
            int bufLentency = getTargetDelay();

            if (state == STATE_IDLE) {
                if (!jitterQueue.push(frame)) {
                    // 插入帧失败，缓存内已经有更多的帧，插入帧已经被丢弃
                } else {
                    VideoFrame earlyFrame = jitterQueue.takeNext(false);

                    // 历史帧和当前帧的时间戳差大于传输时延，唤醒数据就绪监听器
                    VideoFrame lastFrame = jitterQueue.getLast();
                    // Span between the newest and oldest queued timestamps. E.g. a target of 200
                    // clamps to 500, so head 1000 and tail 1600 (span 600) switch to FILLING.
                    int tsdif = lastFrame.size - earlyFrame.size;

                    int bufdelay = clampDelay(bufLentency);

                    if (tsdif > bufdelay) {
                        state = STATE_FILLING;
                        // Starts the 10 s decay timer for bufferScale.
                        lastAdjustTime = System.currentTimeMillis();

                        if (readyListener != null) {
                            readyListener.onDataReady();
                        }
                    }
                }
            } else if (state == STATE_FILLING) {
                // In FILLING frames are queued directly; a rejected push is ignored.
                jitterQueue.push(frame);
            }
        }

        return false;
    }

    /**
     * After this, the next pushed frame passes regardless of seq and the next playout plays
     * without waiting.
     */
    public void reset() {
        lastPlayedSeq = -1;
    }

    public int getLastSeq() {
        return lastPlayedSeq;
    }
    
    public synchronized int getQueueSize() {
        // notice in synchronized scope
        return jitterQueue.size();
    }
}
