/*
 * Paces video frames out of a LinkedFrameQueue for playback. It compares each head frame's
 * timestamp, held in its size field, with the clock minus the average RTT. Producers call push,
 * which rejects frames at or below the last polled seq. When the head continues the sequence, push
 * raises the ready flag and notifies the listener. The player calls pollFrame repeatedly: it peeks
 * the head, picks a result code, and only then removes the chosen frame. All queue access is
 * serialised on the queue object, and lastSeq and dataReady carry state between push and
 * pollFrame.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.player.RttTracker;
import com.duowan.mobile.util.YYLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class JitterBuffer {
    private static final int RESULT_PLAY = 0; // 顺利播放完成
    private static final int RESULT_BUFFERING = 3; // 继续缓冲，重新调度播放槽
    /**
     * pollFrame also returns the literals 1 (wait, no frame) and 4 (play while lagging) next to
     * these constants.
     */
    private static final int RESULT_EMPTY = 2;

    // 最小可能播放间隔
    private int minIntervalMs;

    // 快速冲刷警报阈值,当播放帧与应播放PTS差值超过这个阈值时进入冲刷状态
    private static final int FASTER_GAP_MS = 400;

    // 丢帧警报阈值，当差值超过这个阈值时进入丢帧状态
    private static final int JUMP_GAP_MS = 2500;

    // 允许提前播放的最大差值（负数）
    private static final int MAX_EARLY_GAP_MS = -200;

    /**
     * Set when the head frame directly follows lastSeq, or on push when the head is an I-frame. It
     * lets pollFrame proceed with two or fewer frames queued.
     */
    private AtomicBoolean dataReady;
    /**
     * Seq of the last frame handed out by pollFrame; -1 means none yet, so push accepts any seq.
     */
    private int lastSeq;

    private FrameQueue queue;

    private DataReadyListener readyListener;
    private FrameDropListener dropListener;

    /**
     * maxFrames bounds the queue's seq span. minInterval is the shortest gap in ms pollFrame
     * allows between plays unless forced.
     */
    public JitterBuffer(int maxFrames, int minInterval) {
        this.queue = new LinkedFrameQueue(maxFrames);
        this.minIntervalMs = minInterval;
        this.lastSeq = -1;
        this.dataReady = new AtomicBoolean(false);
    }

    // 取出下一个待播放帧，result 为取帧结果
    public FrameEntry pollFrame(long lastPlayTime, boolean force) {
        // Result codes: 0 play, 1 too early or interval not elapsed, 2 queue empty, 3 still
        // buffering, 4 play while lagging behind.
        FrameEntry result = new FrameEntry();

        long now = System.currentTimeMillis();
        if (force || now - lastPlayTime >= minIntervalMs) {
            synchronized (queue) {
                int frameCount = queue.size();
                // With two or fewer frames the head is taken only if the ready flag says it
                // continues the sequence; otherwise the result is buffering (3).
                if (frameCount > 2 || this.isDataReady()) {
                    VideoFrame head = queue.takeNext(false);
                    if (head == null) {
                        result.result = RESULT_EMPTY;
                    } else {
                        // 订正当前需要播放的视频帧，视频长度延迟达到一定值时跳过
                        int ignoreGap = RttTracker.instance.getAverageRtt();
                        // Gap is how far the clock runs ahead of the head's timestamp after
                        // discounting the average RTT. E.g. stamp 1000, clock 1700 and RTT 100
                        // give 600, which falls in the 400–2500 band and returns code 4.
                        int gap = (int) now - head.size - ignoreGap;

                        if (gap > 0 && gap <= FASTER_GAP_MS) {
                            result.result = RESULT_PLAY;
                            result.frame = head;
                        } else if (gap > FASTER_GAP_MS && gap <= JUMP_GAP_MS) {
                            YYLogger.info("yy-jitter", "[frame]need faster: gap="
                                    + gap);
                            result.result = 4;
                            result.frame = head;
                        } else if (gap > JUMP_GAP_MS) {
                            YYLogger.debug("yy-jitter", "[frame]need jump: gap="
                                    + gap);
                            // dropToKeyFrame discards every non-I-frame ahead of the next queued
                            // I-frame and returns that I-frame. With no I-frame queued, the head
                            // is played with code 4.
                            if (queue.getIFrameCount() > 0) {
                                VideoFrame frame = queue.dropToKeyFrame();
                                if (frame != null) {
                                    YYLogger.debug("yy-jitter", "[frame]jump to next i-frame,seq=" + frame.seq);
                                    result.result = 4;
                                    result.frame = frame;
                                }
                            } else {
                                result.result = 4;
                                result.frame = head;
                            }
                        } else if (frameCount >= 3 && gap > MAX_EARLY_GAP_MS) {
                            result.result = RESULT_PLAY;
                            result.frame = head;
                        } else {
                            YYLogger.verbose("yy-jitter",
                                    "[frame]video gap less than audio gap for ms:"
                                            + gap);
                            result.result = 1;
                            result.frame = null;
                        }

                        // Classification only peeked. The chosen frame is removed here; in the
                        // jump case dropToKeyFrame left the I-frame at the head, so this removes
                        // that I-frame.
                        if (result.frame != null) {
                            // 执行真正的捞取操作，实现游标后移，队头出队
                            queue.takeNext(true);
                            lastSeq = result.frame.seq;

                            // 根据 front 情况，确定下次播放是否 ready
                            VideoFrame front = queue.takeNext(false);
                            // Readiness for the next poll holds only if the new head is exactly
                            // lastSeq + 1. A hole means waiting until more than two frames are
                            // queued.
                            if (front != null && front.seq == lastSeq + 1) {
                                dataReady.set(true);
                            } else {
                                dataReady.set(false);
                            }

                            YYLogger.verbose(
                                    "yy-jitter",
                                    "[jitter]poll:seq=" + head.seq + ",what="
                                            + result.result + ",gap=" + gap
                                            + ",size=" + frameCount);
                            
                            if (head.type == 1) {
                                YYLogger.verbose("yy-jitter", "jitter poll i-frame:" + head.seq);
                            }
                        }
                    }
                } else {
                    result.result = RESULT_BUFFERING;
                }
            }
        } else {
            // Called sooner than minIntervalMs after lastPlayTime without force.
            result.result = 1;
        }

        return result;
    }

    public void setMinInterval(int minInterval) {
        this.minIntervalMs = minInterval;
    }

    public void setReadyListener(DataReadyListener listener) {
        this.readyListener = listener;
    }

    public void setDropListener(FrameDropListener listener) {
        this.dropListener = listener;
        // Forwarding makes queue-level drops (duplicates, evictions, key-frame skips) reach the
        // same listener.
        queue.setListener(listener);
    }

    public boolean isDataReady() {
        return dataReady.get();
    }

    public boolean push(VideoFrame frame) {
        boolean inserted = false;

        if (frame.type == 1) {
            YYLogger.verbose("yy-jitter", "jitter push i-frame:" + frame.seq);
        }
        
        // Frames at or below the last polled seq are late; they are reported as dropped and never
        // queued.
        if (lastSeq != -1 && frame.seq <= lastSeq) {
            YYLogger.warn("yy-jitter", "[jitter]drop late frame.seq=" + frame.seq
                    + ",last seq=" + lastSeq);
            if (dropListener != null) {
                dropListener.onFrameDropped(frame);
            }
        } else {
            synchronized (queue) {
                if (queue.push(frame)) {
                    inserted = true;

                    YYLogger.verbose("yy-jitter", "[jitter]push->seq=" + frame.seq
                            + ",size=" + queue.size());
                    VideoFrame head = queue.takeNext(false);
                    // Ready if the head continues playback, nothing has been polled yet, or the
                    // head is an I-frame (type 1).
                    if (head.seq == lastSeq + 1 || lastSeq == -1 ||
                        head.type == 1) {
                        YYLogger.verbose("yy-jitter", "[jitter]push->data ready.");
                        dataReady.set(true);

                        if (readyListener != null) {
                            readyListener.onDataReady();
                        }
                    }
                }
            }
        }

        return inserted;
    }

    public int size() {
        int size = 0;
        synchronized (queue) {
            size = queue.size();
        }

        return size;
    }

    /**
     * Removes the head without touching lastSeq or the ready flag.
     */
    public VideoFrame removeFrame() {
        synchronized (queue) {
            return queue.takeNext(true);
        }
    }

    /**
     * After this, push accepts any seq again and the next successful insert marks data ready.
     */
    public void resetLastSeq() {
        lastSeq = -1;
    }
}
