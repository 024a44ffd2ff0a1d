/*
 * Detects gaps in downlink packet sequence numbers and asks for the missing packets to be resent.
 * Seqs step by 2 modulo 65536. When a packet arrives ahead of the last seq, (diff-1)/2 entries are
 * queued in pending. Packets at or behind the last seq only update those entries through
 * markAcked. A Handler on the Daemon looper runs ResendTick every 40 ms, and that calls
 * checkResend to expire old entries and resend those whose timeout has passed. stopResend switches
 * to restoring mode, where packets are cached per frame seq until a version 1 packet arrives;
 * restoreResend then replays the cache through the same gap logic.
 */
package com.duowan.mobile.player;

import android.os.Handler;
import android.util.SparseArray;

import com.duowan.mobile.net.MediaHeader;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.util.YYLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ResendQueue implements ResendCallback {
    /**
     * Seqs wrap at 16 bits. Adding SEQ_SPAN before masking keeps differences non-negative: for
     * example, (3 - 65533 + 65536) & 0xFFFF = 6.
     */
    public static final int SEQ_SPAN = 0x10000;
    public static final int SEQ_MASK = 0xFFFF;
    /**
     * Largest masked distance treated as real. A larger value means the other seq lies on the
     * opposite side, or that the stream jumped.
     */
    public static final int MAX_SEQ_GAP = 1000;
    /**
     * pending is trimmed only when it holds more than 60 entries, so it peaks at 61. In onPacket,
     * this is also the largest forward diff that still queues entries.
     */
    private static final int MAX_QUEUE_SIZE = 60;
    /**
     * A single gap of more than 30 missing packets is ignored completely.
     */
    private static final int MAX_RESEND_NUM = 30;
    /**
     * These limits apply by flag: 3 retries for entries with inServer set and 5 for entries
     * without it, as checked in checkResend.
     */
    private static final int MAX_RESEND_TIMES = 3;
    private static final int MAX_INSERVER_TIMES = 5;
    private static final int ACK_FRAME_WINDOW = 2;
    private static final int MAX_RTO_WINDOW = MAX_QUEUE_SIZE;
    /**
     * ResendTick re-posts with its own literal 40 ms, not this constant.
     */
    private static final int TICK_INTERVAL_MS = 40;
    /**
     * Timeout before the first resend of an entry marked inServer.
     */
    private static final int DEFAULT_RTO_MS = 50;
    private static final String TAG = "yy-resend";
    /**
     * Higher seqs sit nearer the head, and the oldest entries are at the tail. Every access
     * synchronizes on the list itself, because checkResend runs on the Daemon thread.
     */
    private LinkedList<ResendEntry> pending = new LinkedList<ResendEntry>();
    /**
     * Holds -1 until the first packet arrives, or after a restore finds no anchor. The next packet
     * then only sets the baseline.
     */
    private int lastSeq = -1;
    private int lastFrameSeq = -1;
    /**
     * Reused for every resend request. Fills and writes are serialized on this object.
     */
    private MediaHeader outPacket = new MediaHeader();
    private VideoPlayer frameSource = null;
    Handler handler = null;
    Runnable tickRunnable = null;
    /**
     * Counts entries lost to the size cap, trimQueue and checkResend expiry. Clearing pending on a
     * large jump is not counted.
     */
    private int droppedCount = 0;
    /**
     * Incremented on every resendPacket call, even when the write is skipped.
     */
    private int resendCount = 0;
    private int firstResendCount = 0;
    /**
     * True from stopResend until a version 1 packet arrives. While it is set, onPacket only
     * caches.
     */
    private boolean restoring = false;
    /**
     * Packets cached during restoring, keyed by sessionId.
     */
    private SparseArray<FrameEntry> frameEntries = new SparseArray<FrameEntry>();
    private int stopFrameSeq = 0;
    private int maxFrameSeq = 0;

    /**
     * The tick starts at construction. checkResend does nothing while the player's play seq is -1.
     */
    public ResendQueue(VideoPlayer videoPlayer) {
        frameSource = videoPlayer;
        handler = new Handler(Daemon.getLooper());
        tickRunnable = new ResendTick(this);
        handler.postDelayed(tickRunnable, TICK_INTERVAL_MS);
    }

    /**
     * Queues lossNum entries for the seqs just after lastSeq; lastSeq itself is left for the
     * caller to advance. For example, lastSeq 100 and lossNum 2 queue 102 and 104. firstSeq goes
     * into each entry's frameSeq, and frameSeq goes into its nextFrameSeq.
     */
    private void insertResend(int firstSeq, int frameSeq, byte extByteD,
            int lossNum) {
        // A burst that is too large is rejected whole, with nothing inserted.
        if (lossNum > MAX_RESEND_NUM) {
            YYLogger.warn(TAG, "too much resend num, ignore frameseq " + frameSeq
                    + " loss " + lossNum);
            return;
        }
        int curSeq = lastSeq;
        long now = System.currentTimeMillis();
        int normalMask = 1 << lossNum;
        for (int i = 0; i < lossNum; i++) {
            // The mask shifts before it is used, so the first lost seq tests bit lossNum-1 of
            // extByteD and the last lost seq tests bit 0. The next line parses as (curSeq + 2 +
            // SEQ_SPAN) & SEQ_MASK, which wraps 65534 to 0.
            normalMask = normalMask >> 1;
            // sequence numbers advance in steps of 2
            curSeq = curSeq + 2 + SEQ_SPAN & SEQ_MASK;
            ResendEntry resendEntry = new ResendEntry();
            resendEntry.seq = curSeq;
            resendEntry.frameSeq = firstSeq;
            resendEntry.inServer = (extByteD & normalMask) != 0 ? true : false;
            resendEntry.nextFrameSeq = frameSeq;
            // The send time starts at now, so the first resend waits a full timeout. It is
            // truncated to int like the clock in checkResend, so the two values compare alike.
            resendEntry.resendTime = (int) now;
            if (!resendEntry.inServer) {
                YYLogger.debug(TAG, "downlink resend seq=" + resendEntry.seq
                        + ", sendCount=" + resendEntry.resendTimes
                        + " not in server ");
            }
            synchronized (pending) {
                // The oldest tail entry is dropped to make room. Each new entry goes to the head,
                // which keeps higher seqs first.
                if (pending.size() > MAX_QUEUE_SIZE) {
                    pending.removeLast();
                    droppedCount++;
                }
                pending.add(0, resendEntry);
            }
        }
    }

    /**
     * Walks pending from the head and measures how far back each entry is from seq, in packets
     * (diff/2). A gap of 0 means the missing packet itself arrived, so its entry is removed. A gap
     * from 1 to windowNum selects bit gap-1 of inServerMask. A set bit marks the entry as held by
     * the server and resets its retry count; resent is flagged if the entry had already been
     * retried. For example, seq 110 and entry 106 give diff 4, gap 2, bit 1.
     */
    private void markAcked(int seq, int windowNum, int inServerMask) {
        synchronized (pending) {
            Iterator<ResendEntry> entryIt = pending.iterator();
            while (entryIt.hasNext()) {
                ResendEntry entry = entryIt.next();
                int resendSeq = seq;
                int diff = (resendSeq - entry.seq + SEQ_SPAN) & SEQ_MASK;
                // Entries ahead of seq wrap to a large diff and are skipped. For example, entry
                // 112 against seq 110 gives 65534.
                if (diff > MAX_SEQ_GAP) {
                    continue;
                }
                // This relies on higher seqs being nearer the head: once one entry is beyond the
                // window, all later ones are too.
                if ((diff / 2) > windowNum) {
                    break;
                }
                int gap = diff / 2;
                if (gap == 0) {
                    entryIt.remove();
                    continue;
                }
                int inServerBit = 1 << (gap - 1);
                if ((inServerMask & inServerBit) != 0) {
                    if (!entry.inServer) {
                        entry.inServer = true;
                        if (entry.resendTimes > 0) {
                            entry.resent = true;
                        }
                        entry.resendTimes = 0;
                    }
                }
            }
        }
    }

    /**
     * Fills the shared outPacket with the missing seq, the entry's frameSeq and the current time,
     * then sends it on the active connection. firstResendCount counts first retries of entries
     * that markAcked has not re-flagged as resent.
     */
    private void resendPacket(int now, ResendEntry entry) {
        synchronized (outPacket) {
            outPacket.code = entry.seq;
            outPacket.seq = entry.frameSeq;
            outPacket.payloadLen = now;
            // Writes only when the active channel reports not open, which is the case LoginHelper
            // treats as UDP.
            if (!ConnectionHub.getActiveConnection().isOpen()) {
                ConnectionHub.getActiveConnection().write(outPacket.toBuffer());
            }
        }
        resendCount++;
        // checkResend increments resendTimes before calling, so 1 here means the first resend.
        if (entry.resendTimes == 1) {
            if (!entry.resent) {
                firstResendCount++;
            }
        }

        YYLogger.debug(TAG, "downlink resend seq=" + entry.seq
                + ", sendCount=" + entry.resendTimes
                + ", rto=" + ConnectionHub.getActiveConnection().getSendWindow());
    }

    /**
     * Replays one cached packet as if it had just arrived. The first packet only sets the
     * baseline. Later packets apply their ack mask and queue the seqs skipped since lastSeq. For
     * example, lastSeq 100 and seq 106 give 6/2-1 = 2 missing, which are 102 and 104. A seq behind
     * lastSeq wraps to a huge count, and insertResend rejects it.
     */
    private void restoreCachedEntry(CachedEntry entry, int nextFrameSeq,
            int firstType) {
        if (lastSeq == -1) {
            lastSeq = entry.seq;
            lastFrameSeq = nextFrameSeq;
        } else {
            int maxResendCount = 8;
            markAcked(entry.seq, maxResendCount, entry.flags);
            int diff = entry.seq - lastSeq;
            diff = (diff + SEQ_SPAN) & SEQ_MASK;
            diff = diff / 2 - 1;
            if (diff > 0) {
                YYLogger.debug(TAG, "downlink handleCachedEntry seq "
                        + entry.seq + ", lastseq " + lastSeq);
                insertResend(entry.extra, nextFrameSeq, entry.flags, diff);
            }
            lastSeq = entry.seq;
            lastFrameSeq = nextFrameSeq;
        }
    }

    /**
     * Switches to caching from frameSeq onward. pending keeps its entries, and checkResend keeps
     * running over them.
     */
    @Override
    public void stopResend(int frameSeq) {
        YYLogger.info(TAG, "downlink stop resend frameSeq " + frameSeq
                + ", lastSeq " + lastSeq + ", lastFrameSeq " + lastFrameSeq);
        restoring = true;
        stopFrameSeq = frameSeq;
        maxFrameSeq = frameSeq;
    }

    /**
     * Handles each downlink packet using two masked distances: forward from lastSeq (diff) and
     * backward (lastdiff). Take lastSeq 100. Seq 106 gives diff 6, so tail entries more than 1000
     * away are trimmed, the packet's acks are applied, and (6-1)/2 = 2 entries are queued. Seq 98
     * gives lastdiff 2, so it only acks.
     */
    public void onPacket(TransportPacket pkt) {
        if (restoring) {
            cacheFrameEntry(pkt);
            return;
        }
        // The first packet only sets the baseline.
        if (lastSeq == -1) {
            lastSeq = pkt.seq;
            lastFrameSeq = pkt.sessionId;
            return;
        }

        int diff = (pkt.seq - lastSeq + SEQ_SPAN) & SEQ_MASK;
        int lastdiff = (lastSeq - pkt.seq + SEQ_SPAN) & SEQ_MASK;
        // This also covers a repeat of lastSeq (lastdiff 0), whose gap-0 ack removes the matching
        // entry. lastSeq does not move.
        if (lastdiff <= MAX_SEQ_GAP) {
            // packet at or before the last seq
            int maxResendCount = 8;
            markAcked(pkt.seq, maxResendCount, pkt.getExtByteD());
            return;
        }

        // A forward jump above 1000 drops every pending entry and restarts from the new seq.
        if (diff > MAX_SEQ_GAP) {
            synchronized (pending) {
                pending.clear();
            }
            YYLogger.debug(TAG, "clear queue");
            lastSeq = pkt.seq;
            lastFrameSeq = pkt.sessionId;
            return;
        } else {
            // current > last
            int maxResendCount = 8;
            trimQueue(pkt.seq);
            markAcked(pkt.seq, maxResendCount, pkt.getExtByteD());
            // Gaps over 60 seq units queue nothing but still advance lastSeq. Accepted gaps give
            // at most 29 losses, which stays under the cap of 30.
            if (diff <= MAX_QUEUE_SIZE) {
                int lossNum = (diff - 1) / 2;
                // checkResend drops each queued entry once the player's play seq reaches the
                // packet's sessionId.
                int firstSeq = pkt.getExtIntA();
                insertResend(firstSeq, pkt.sessionId, pkt.getExtByteD(),
                        lossNum);
            }
            lastSeq = pkt.seq;
            lastFrameSeq = pkt.sessionId;
        }
    }

    public int getDroppedCount() {
        return droppedCount;
    }

    /**
     * Drops tail entries that are more than 1000 seq units from curPktSeq in the forward
     * direction, counting each one. It stops at the first tail entry that is within range.
     */
    private void trimQueue(int curPktSeq) {
        synchronized (pending) {
            while (!pending.isEmpty()) {
                ResendEntry e = pending.getLast();
                int diff = curPktSeq + SEQ_SPAN - e.seq;
                diff = diff & SEQ_MASK;
                if (diff > MAX_SEQ_GAP) {
                    YYLogger.info(TAG, String.format(
                            "remove lastseq %d, curseq %d", e.seq, curPktSeq));
                    pending.removeLast();
                    droppedCount++;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Keeps the first record per frame and ext byte E, or one record when E is absent; repeats are
     * ignored. Frames before stopFrameSeq are skipped, and maxFrameSeq tracks the highest frame
     * seen.
     */
    private void cacheFrameEntry(TransportPacket pkt) {
        if (pkt.sessionId < stopFrameSeq) {
            return;
        }
        if (pkt.sessionId > maxFrameSeq) {
            maxFrameSeq = pkt.sessionId;
        }
        int index = frameEntries.indexOfKey(pkt.sessionId);
        if (index < 0) {
            FrameEntry frameEntry = new FrameEntry(this);
            frameEntries.put(pkt.sessionId, frameEntry);
        }
        FrameEntry frameEntry = frameEntries.get(pkt.sessionId);
        // A frame may hold both kinds of record. restoreResend uses the single record whenever one
        // exists.
        if (pkt.hasExtByteE()) {
            if (frameEntry.multiEntries == null) {
                frameEntry.multiEntries = new TreeMap<Integer, CachedEntry>();
            }
            TreeMap<Integer, CachedEntry> multi = frameEntry.multiEntries;
            CachedEntry e = multi.get((int) pkt.getExtByteE());
            if (e == null) {
                e = new CachedEntry(this);
                e.seq = pkt.seq;
                e.flags = pkt.getExtByteD();
                e.extra = pkt.getExtIntA();
                multi.put((int) pkt.getExtByteE(), e);
            }
        } else {
            if (frameEntry.singleEntry == null) {
                CachedEntry e = new CachedEntry(this);
                e.seq = pkt.seq;
                e.flags = pkt.getExtByteD();
                e.extra = pkt.getExtIntA();
                frameEntry.singleEntry = e;
            }
        }

        // A version 1 packet is cached first, then ends restoring, so its own frame is part of the
        // replay.
        if (pkt.getVersion() == 1) {
            restoreResend(pkt);
        }
    }

    /**
     * Leaves restoring mode and replays the cache in frame order. If the packet's frame is older
     * than lastFrameSeq, replay starts at lastFrameSeq and lastSeq is kept. Otherwise lastSeq is
     * re-anchored to the nearest cached frame below it, searching down to lastFrameSeq; if none is
     * found, lastSeq becomes -1. That anchor frame is not replayed. Frames from the start through
     * maxFrameSeq then pass through restoreCachedEntry, and the cache is cleared.
     */
    private void restoreResend(TransportPacket pkt) {
        YYLogger.info(TAG, "downlink restore resend frameSeq " + pkt.sessionId
                + ", seq " + (int) pkt.seq + ", lastSeq " + lastSeq
                + ", lastFrameSeq " + lastFrameSeq);
        restoring = false;
        int frameSeq = pkt.sessionId;
        if (frameSeq < lastFrameSeq) {
            frameSeq = lastFrameSeq;
        } else {
            boolean found = false;
            if (frameSeq >= 1) {
                for (int i = pkt.sessionId - 1; i >= lastFrameSeq; i--) {
                    int index = frameEntries.indexOfKey(i);
                    if (index >= 0) {
                        FrameEntry entry = frameEntries.get(i);
                        if (entry.singleEntry == null) {
                            // TreeMap values come in ascending key order, so the last element is
                            // the record with the highest ext byte E.
                            int size = entry.multiEntries.size();
                            CachedEntry cache = (CachedEntry) (entry.multiEntries
                                    .values().toArray())[size - 1];
                            lastSeq = cache.seq;
                        } else {
                            lastSeq = entry.singleEntry.seq;
                        }
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                lastSeq = -1;
            }
        }

        // Multi records replay in ascending ext byte E order.
        for (int i = frameSeq; i <= maxFrameSeq; i++) {
            int index = frameEntries.indexOfKey(i);
            if (index >= 0) {
                FrameEntry entry = frameEntries.get(i);
                if (entry.singleEntry == null) {
                    Set<Map.Entry<Integer, CachedEntry>> set = entry.multiEntries
                            .entrySet();
                    for (Map.Entry<Integer, CachedEntry> e : set) {
                        CachedEntry cache = e.getValue();
                        int firstType = e.getKey();
                        restoreCachedEntry(cache, i, firstType);
                    }
                } else {
                    restoreCachedEntry(entry.singleEntry, i, 0);
                }
            }
        }
        frameEntries.clear();
    }

    /**
     * Runs on every tick and skips all work until the player reports a play seq. Each entry is
     * removed and counted once playback reaches its nextFrameSeq or its retries hit the limit.
     * Otherwise it is resent when resendTime + rto <= now. For example, an entry with inServer
     * set, no retries and resendTime 1000 is resent on the first tick where now >= 1050.
     */
    final void checkResend() {
        int now = (int) System.currentTimeMillis();
        int curFrameSeq = frameSource.getPlaySeq();
        if (curFrameSeq != -1) {
            synchronized (pending) {
                Iterator<ResendEntry> entryIt = pending.iterator();
                while (entryIt.hasNext()) {
                    ResendEntry entry = entryIt.next();
                    // Testing with == is enough, because resendTimes rises by one per resend and
                    // markAcked only ever resets it to 0.
                    if (entry.nextFrameSeq <= curFrameSeq
                            || (entry.inServer && entry.resendTimes == MAX_RESEND_TIMES)
                            || (!entry.inServer && entry.resendTimes == MAX_INSERVER_TIMES)) {
                        entryIt.remove();
                        droppedCount++;
                        YYLogger.verbose(TAG,
                                "remove resend packet seq " + entry.seq
                                        + ", nextFrameSeq " + entry.nextFrameSeq
                                        + ", resendTimes " + entry.resendTimes
                                        + ", curFrameSeq " + curFrameSeq
                                        + ", in server " + entry.inServer);
                        continue;
                    }

                    int rto = 0;
                    if (entry.inServer) {
                        if (entry.resendTimes == 0) {
                            rto = DEFAULT_RTO_MS;
                        } else {
                            rto = ConnectionHub.getActiveConnection().getSendWindow();
                        }
                    } else {
                        // Entries without inServer wait the uplink send window plus the rate
                        // controller's rto, with no separate first-try value.
                        int nodeRtt = ConnectionHub.getConnProberInfo().getRto();
                        int uplinkRtt = ConnectionHub.getActiveConnection().getSendWindow();
                        rto += uplinkRtt + nodeRtt;
                    }

                    // resendPacket is called while pending is locked, so the outPacket lock is
                    // taken inside the pending lock.
                    if (entry.resendTime + rto <= now) {
                        entry.resendTimes++;
                        entry.resendTime = now;
                        resendPacket(now, entry);
                    }
                }
            }
        }
    }

    public int getFirstResendCount() {
        return firstResendCount;
    }

    public int getResendCount() {
        return resendCount;
    }

    /**
     * Logs every pending entry, head first, while holding the list lock.
     */
    public void dumpQueue() {
        synchronized (pending) {
            for (ResendEntry e : pending) {
                YYLogger.info(
                        TAG,
                        String.format(
                                "resend entry seq %d, inserver %b, resendTimes %d, resendTime %d, nextFrameSeq %d",
                                e.seq, e.inServer, e.resendTimes, e.resendTime,
                                e.nextFrameSeq));
            }
        }
    }
}
