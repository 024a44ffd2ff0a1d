/*
 * Groups incoming transport packets into per-frame packet sets keyed by session id, and pushes
 * packets without the extension byte straight to the jitter controller as single frames. Each
 * framed packet first passes updateWindow, which keeps a sliding id range, drops late ids, trims
 * stale sets and resets all state on a jump beyond the window. A finished PacketSet calls back
 * onFrameReady, which forgets the set, records its id as recently completed and pushes the frame
 * on. Every access to keyFrameSeqs is locked on it; the rest of the state is not.
 */
package com.duowan.mobile.jitter;

import android.annotation.TargetApi;
import android.util.SparseArray;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.util.YYLogger;

import java.util.SortedSet;
import java.util.TreeSet;

// 包排序缓存，标记可组帧者为完善组合帧后放入Jitter缓冲，不可组帧的则直接丢入Jitter缓冲。
@TargetApi(9)
public class SortCache implements FrameReadyListener {

    // 滑动窗口大小，超出范围的发包视为异常包
    private static final int MAX_WINDOW = 200;

    // 可丢弃包的最小间距，为了处理包乱序，在drop状态下超过此值的后续才开始丢包
    private static final int DROP_GAP = 10;

    // 超过此阈值后尝试释放旧包
    private static final int TRIM_THRESHOLD = 50;

    // 最近帧序列表记录数目
    private static final int RECENT_COUNT = 30;

    // 用于统计报告的信息
    private SortCacheStats stats;

    private static final boolean DEBUG = false;

    // 下面两个变量用于统计组装帧的数量
    private int assembledCount = 0;
    private int markerCount = 0;

    /**
     * Ids of up to RECENT_COUNT completed frames, lowest evicted first, so late packets of a
     * finished frame are not counted again.
     */
    private TreeSet<Integer> recentSeqs = new TreeSet<Integer>();
    /**
     * In-progress frames by id; bufferedCount follows its size as sets are added, trimmed,
     * completed or reset.
     */
    private SparseArray<PacketSet> frameSets = new SparseArray<PacketSet>();
    private int bufferedCount = 0;

    /**
     * Counts every packet accepted, raw ones included, while assembledBytes only sums packets
     * counted as new frame data.
     */
    private int assembledPackets;
    private long assembledBytes;

    private JitterController controller;

    // 当前滑动窗口范围
    private int minSeq = 0;
    /**
     * Both zero means the window is not yet set, so an id of 0 cannot start it.
     */
    private int maxSeq = 0;

    private final BufferPool allocator;
    private final BufferPool recycler;

    /**
     * Ids of in-progress frames whose first packet had version 1, queried by hasKeyFrameAfter.
     */
    private TreeSet<Integer> keyFrameSeqs;

    public SortCache(JitterController controller, BufferPool allocator,
            BufferPool recycler) {
        this.controller = controller;
        this.allocator = allocator;
        this.recycler = recycler;

        assembledPackets = 0;
        assembledBytes = 0;

        keyFrameSeqs = new TreeSet<Integer>();
    }

    /**
     * Copies the payload into a borrowed buffer and flips it for reading, then rewinds the source
     * before handing it back to the recycler.
     */
    private void deliverRaw(TransportPacket packet) {
        VideoFrame videoFrame = new VideoFrame(packet);
        videoFrame.data = allocator.borrow();
        videoFrame.data.put(packet.payloadBuffer);
        videoFrame.data.flip();
        packet.payloadBuffer.rewind();
        recycler.giveBack(packet.payloadBuffer);

        controller.push(videoFrame);
    }

    private boolean updateWindow(int seq) {
        // Example with window 1000..1040: 995 is kept and lowers minSeq, 985 is dropped as 15
        // below, 790 is over 200 below and resets everything.
        if (minSeq - seq <= MAX_WINDOW && seq - maxSeq <= MAX_WINDOW) {
            // 丢弃老包
            if (minSeq - seq > DROP_GAP) {
                YYLogger.warn("yy-jitter", "[sortcache]drop:min=" + minSeq + ",new="
                        + seq);
                return false;
            }

            // 初始化窗口
            if (minSeq == 0 && maxSeq == 0) {
                minSeq = maxSeq = seq;
                return true;
            }

            // 刷新窗口
            if (seq < minSeq) {
                minSeq = seq;
            } else if (seq > maxSeq) {
                maxSeq = seq;
            }

            // 尝试释放旧数据，如果缓存超过阈值后，意味着最早的包可能存在丢失或者乱序
            if (maxSeq - minSeq > TRIM_THRESHOLD) {
                // Example: min 1000, max 1060 gives yield 1010, so sets 1000..1009 are released
                // and the span shrinks to 50.
                int yield = maxSeq - TRIM_THRESHOLD;
                for (int i = minSeq; i < yield; i++) {
                    PacketSet frameSet = frameSets.get(i);
                    if (frameSet != null) {
                        frameSets.remove(i);
                        bufferedCount--;

                        synchronized (keyFrameSeqs) {
                            keyFrameSeqs.remove(frameSet.getFrameSeq());
                        }

                        frameSet.release();
                    }
                }

                minSeq = yield;
            }

            return true;
        } else {
            YYLogger.warn("yy-jitter", "[sortcache]reset JB:old=(" + minSeq + ","
                    + maxSeq + "),new=" + seq);

            // 刷新seq
            reset();
            // After a reset the packet is still accepted and starts the new window.
            minSeq = maxSeq = seq;

            controller.reset();
            return true;
        }
    }

    /**
     * Releases every buffered set and clears the window and key ids; recentSeqs and the counters
     * are kept.
     */
    private void reset() {
        maxSeq = 0;
        minSeq = 0;

        int size = frameSets.size();
        PacketSet set = null;
        for (int i = 0; i < size; i++) {
            set = frameSets.valueAt(i);
            if (set != null) {
                set.release();
            }
        }

        frameSets.clear();
        bufferedCount = 0;

        synchronized (keyFrameSeqs) {
            keyFrameSeqs.clear();
        }
    }

    public int getPacketCount() {
        return assembledPackets;
    }

    @Override
    public void onFrameReady(int frameSeq, VideoFrame frame) {
        // The completed set leaves the cache before its frame is pushed.
        frameSets.remove(frameSeq);
        bufferedCount -= 1;

        // 维护最近组成帧的最大序列值列表
        if (recentSeqs.size() >= RECENT_COUNT) {
            recentSeqs.remove(recentSeqs.first());
        }
        recentSeqs.add(frameSeq);

        // Only frames of type 1 clear their id from the key set here.
        if (frame.type == 1) {
            synchronized (keyFrameSeqs) {
                keyFrameSeqs.remove(frameSeq);
            }
        }

        controller.push(frame);
    }

    public void addPacket(TransportPacket packet) {
        int dataLen = packet.payloadBuffer.limit();

        // Packets without the extension byte skip the window and count at once.
        if (!packet.hasExtByteE()) {
            deliverRaw(packet);
            assembledPackets += 1;
            return;
        }

        int sessionId = packet.sessionId;
        if (!this.updateWindow(sessionId)) {
            recycler.giveBack(packet.payloadBuffer);
            return;
        }

        // Read before the packet is added, to tell a late packet of a completed frame from new
        // data.
        boolean isAssembled = recentSeqs.contains(sessionId);
        assembledPackets += 1;

        // 根据 frame seq 区分新帧和已有帧
        boolean canBeadd = true;
        // First packet of this id creates the set; its version decides whether the frame is
        // tracked as a key frame.
        if (frameSets.indexOfKey(sessionId) < 0) {
            PacketSet frameSet = new PacketSet(sessionId, this, allocator,
                    recycler);

            frameSets.append(sessionId, frameSet);
            bufferedCount += 1;

            if (packet.getVersion() == 1) {
                synchronized (keyFrameSeqs) {
                    keyFrameSeqs.add(sessionId);
                }
            }

            canBeadd = frameSet.addPacket(packet);
        } else {
            PacketSet frameSet = frameSets.get(sessionId);
            canBeadd = frameSet.addPacket(packet);
        }

        // 分帧统计
        if (canBeadd && !isAssembled) {
            assembledCount += 1;
            assembledBytes += dataLen;

            if (packet.isAckRequest()) {
                markerCount += 1;
            }
        } else if (!packet.isAckRequest()) {
            YYLogger.info("yy-resend", "not calculate normal packet??? seq "
                    + (int) packet.seq + ", frameseq " + packet.sessionId
                    + ", assembled " + isAssembled + ", exist " + canBeadd);
        }
    }

    public boolean hasKeyFrameAfter(int retSeq) {
        boolean found = false;
        Integer assemblingSeq = null;

        synchronized (keyFrameSeqs) {
            // tailSet includes retSeq itself, so a key frame at exactly retSeq also counts.
            SortedSet<Integer> iSeqs = keyFrameSeqs.tailSet(retSeq);
            if (!iSeqs.isEmpty()) {
                assemblingSeq = iSeqs.first();
            }
        }

        if (assemblingSeq != null) {
            found = true;
            YYLogger.debug("yy-jitter", "sortcache: has i-frame " + assemblingSeq + " after " + retSeq);
        }

        return found;
    }

    public long getAssembledBytes() {
        return assembledBytes;
    }

    public int getAssembledFrames() {
        return assembledCount;
    }
    
    public int getMarkerCount() {
        return markerCount;
    }
    
    public int getBufferedCount() {
        return bufferedCount;
    }
}
