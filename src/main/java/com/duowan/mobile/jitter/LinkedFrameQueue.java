/*
 * Keeps frames sorted by seq in a LinkedList, bounded by the span of seqs rather than only the
 * frame count. push places each frame against headSeq and tailSeq. Inside the range it is inserted
 * in order, and a duplicate replaces the old copy. An older frame is kept only if the hole before
 * it fits. A newer frame evicts the oldest frames, or flushes everything, when capacity would be
 * exceeded. Every discarded frame goes to the drop listener. The class has no locking, so callers
 * synchronise.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;

import java.util.LinkedList;

public class LinkedFrameQueue implements FrameQueue {
    private final int capacity;

    private LinkedList<VideoFrame> frames;

    // 起始索引帧和结束索引帧
    private int headSeq;
    private int tailSeq;

    /**
     * Incremented for each type-1 frame added; decremented when one is replaced or evicted, and
     * zeroed by flush.
     */
    private int iFrameCount;

    // 丢帧回调
    private FrameDropListener listener;

    public LinkedFrameQueue(int capacity) {
        this.capacity = capacity;
        this.frames = new LinkedList<VideoFrame>();
        this.listener = null;
        // Both start at 0; the first push into an empty list sets them.
        this.headSeq = tailSeq;
        this.iFrameCount = 0;
    }

    // 寻找某个seq顺序下应该给到的index
    private int findIndex(int needle) {
        // Linear scan for the first index whose seq is at least needle, or -1 when all are
        // smaller. push calls it only for seqs inside headSeq..tailSeq.
        int index;
        int size = frames.size();
        for (index = 0; index < size; index++) {
            if (frames.get(index).seq >= needle) {
                return index;
            }
        }

        index = -1;
        return index;
    }

    // 将帧插入对应位置，因为：
    // 1.存在丢帧
    // 2.乱序到达
    // 3.重复发送
    // 因此存在插入相同位置的情形
    private void insertFrame(int index, VideoFrame frame) {
        VideoFrame old = frames.get(index);
        // Same seq: the newer copy replaces the old one, which is reported dropped and removed
        // from the I-frame count.
        if (old.seq == frame.seq) {
            if (listener != null) {
                listener.onFrameDropped(old); // drop duplicated frame
            }

            if (old.type == 1) {
                iFrameCount -= 1;
            }

            frames.set(index, frame);
        } else {
            frames.add(index, frame);
        }

        if (frame.type == 1) {
            iFrameCount += 1;
        }
    }

    /**
     * Reports and discards all frames and resets the seq range to 0.
     */
    private void flush() {
        if (listener != null) {
            for (VideoFrame frame : frames) {
                listener.onFrameDropped(frame);
            }
        }

        frames.clear();
        iFrameCount = 0;
        headSeq = tailSeq = 0;
    }

    @Override
    public VideoFrame getLast() {
        return !frames.isEmpty() ? frames.getLast() : null;
    }

    @Override
    public VideoFrame takeNext(boolean remove) {
        // peek and poll return null on an empty list.
        return remove ? frames.poll() : frames.peek();
    }

    @Override
    public void setListener(FrameDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean push(VideoFrame frame) {
        boolean push = false;

        int frameCount = frames.size();
        if (frameCount == 0) {
            frames.add(frame);
            headSeq = frame.seq;
            tailSeq = frame.seq;
            push = true;

            if (frame.type == 1) {
                iFrameCount += 1;
            }
        } else {
            int seq = frame.seq;
            if (seq >= headSeq && seq <= tailSeq) {
                // 此帧序列号处于待播放范围内
                insertFrame(findIndex(seq), frame);
                push = true;
            } else if (seq < headSeq) {
                // 比最老待播放帧还老的帧序列，如果空间放不下的话就把它扔掉
                if (frameCount + (headSeq - seq) > capacity) {
                    // E.g. capacity 100, 95 frames, head 50: seq 44 needs 95 + 6 = 101 > 100, so
                    // it is dropped.
                    if (listener != null) {
                        // drop frame for hole is too large
                        listener.onFrameDropped(frame);
                    }
                } else {
                    insertFrame(0, frame);
                    headSeq = seq;
                    push = true;
                }
            } else if (seq > tailSeq) {
                // 比最新待播放帧还新的帧序列
                int diffCount = seq - tailSeq;
                // E.g. capacity 100, 98 frames, tail 200, seq 205: 98 + 5 = 103 > 100, so the 3
                // oldest frames are evicted. A jump larger than capacity flushes everything
                // instead.
                if ((frameCount + diffCount) > capacity) {
                    if (diffCount <= capacity) {
                        // 空间放不下，弹出最老的accountDrop个待播放帧
                        int accountDrop = frameCount + diffCount - capacity;
                        int dropLimit = headSeq + accountDrop;

                        for (int i = 0; i < accountDrop; i++) {
                            VideoFrame olderFrame = frames.removeFirst();
                            int olderSeq = olderFrame.seq;

                            if (listener != null) {
                                listener.onFrameDropped(olderFrame);
                            }

                            if (olderFrame.type == 1) {
                                iFrameCount -= 1;
                            }

                            // Eviction also stops early once it has removed a frame whose seq
                            // passes headSeq + accountDrop.
                            if (olderSeq > dropLimit) {
                                break;
                            }
                        }
                    } else {
                        flush();
                    }
                }

                // The new frame always becomes the tail, even after eviction or flush.
                frames.add(frame);
                tailSeq = seq;
                push = true;

                if (frame.type == 1) {
                    iFrameCount += 1;
                }
            }
        }

        return push;
    }

    @Override
    public int size() {
        return frames.size();
    }
    
    @Override
    public int getIFrameCount() {
        return iFrameCount;
    }
    
    @Override
    public VideoFrame dropToKeyFrame() {
        // Needs at least one counted I-frame. Discards and reports head frames until a type-1
        // frame is at the head; that frame stays queued and is returned, or null if the list
        // empties.
        assert iFrameCount > 0;
        
        // 一直丢到下一个关键帧
        VideoFrame frame = frames.peek();
        while (frame != null && frame.type != 1) {
            if (frame != null && listener != null) {
                listener.onFrameDropped(frame); // drop useless frame
            }
            
            frames.removeFirst();
            frame = frames.peek();
        }
        
        return frame;
    }
}
