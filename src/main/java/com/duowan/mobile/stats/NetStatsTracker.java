/*
 * Polls the active connection and the connection manager, turning cumulative counters into
 * per-interval rates and deltas kept in one VideoConStat, and playback counters into a PlayStat
 * delta snapshot. update(now) runs sampleStats, then updateSnapshot, then records the time. The
 * first sample after construction or reset only records baselines; rates are computed from the
 * next sample onward and smoothed over three-sample moving averages. The max and min fields start
 * at sentinels in the constructor and only move outward. getConStat and getSnapshot return the
 * same objects that later samples overwrite in place.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.player.ConnectionHub;

/**
 * Samples the connection counters and keeps rates, deltas and extremes in a VideoConStat.
 */
public class NetStatsTracker {

    /**
     * Window length passed to each of the three rate averages.
     */
    private static final int WINDOW_SIZE = 3;

    private VideoConStat conStat = new VideoConStat();
    private long lastTime;
    private long lastBytesSent;
    private long lastBytesRecv;
    private long lastPktCount;
    /**
     * Previous cumulative value of each of the five histogram buckets, subtracted to give
     * per-interval counts.
     */
    private int[] lastContinueLoss = new int[5];
    private MovingAverage sendAvg = new MovingAverage(WINDOW_SIZE);
    private MovingAverage recvAvg = new MovingAverage(WINDOW_SIZE);
    private MovingAverage fecAvg = new MovingAverage(WINDOW_SIZE);
    private int lastSendQueue;
    private int lastRecvQueue;
    private int lastRecvSeconds;
    private int lastSendSeconds;
    private int lastSendWait;
    private PlayStat snapshot = new PlayStat();
    /**
     * Last raw PlayStat from the manager. It stays null until the first non-null result, so the
     * first snapshot holds cumulative values instead of deltas.
     */
    private PlayStat prevSnapshot;

    public NetStatsTracker() {
        // Sentinels ensure the first sample always replaces them: MIN_VALUE for the maxima and
        // MAX_VALUE for the minimum.
        conStat.maxSendWaitTime = Integer.MIN_VALUE;
        conStat.maxSendQueueLen = Integer.MIN_VALUE;
        conStat.maxRto = Integer.MIN_VALUE;
        conStat.minRto = Integer.MAX_VALUE;
    }

    /**
     * Played, loss and discard are differenced against the previous raw stat, while queue and
     * jitter lengths are copied as current values. If getStats returns null, the snapshot keeps
     * its previous contents.
     */
    private void updateSnapshot(long now) {
        PlayStat ps = ConnectionHub.connManager.getStats();
        if (ps != null) {
            if (prevSnapshot != null) {
                snapshot.played  = ps.played - prevSnapshot.played;
                snapshot.loss    = ps.loss   - prevSnapshot.loss;
                snapshot.discard = ps.discard - prevSnapshot.discard;
            } else {
                snapshot.played  = ps.played;
                snapshot.loss    = ps.loss;
                snapshot.discard = ps.discard;
            }
            snapshot.asmQueueLen = ps.asmQueueLen;
            snapshot.jitterLen = ps.jitterLen;
            prevSnapshot = ps;
        }
    }

    /**
     * Only the time and byte baselines are cleared. Because lastTime of 0 means no baseline, the
     * next sample only re-records baselines; averages, extremes and the other delta baselines
     * carry over.
     */
    public void reset() {
        lastTime = 0;
        lastBytesSent = 0;
        lastBytesRecv = 0;
    }

    public void update(long now) {
        sampleStats(now, true);
        updateSnapshot(now);
        // sampleStats returns early without touching lastTime when dt is not positive; this
        // assignment sets it in that case too.
        lastTime = now;
    }

    /**
     * When smth is false, the ack and frame deltas and their baselines are left alone, so the next
     * call with true reports the change since the last call with true.
     */
    public void sampleStats(long now, boolean smth) {
        long bytesSEnd = ConnectionHub.getActiveConnection().getSentBytes();
        long bytesRecv = ConnectionHub.getActiveConnection().getReceivedBytes();
        long pktDataSendFec = ConnectionHub.getActiveConnection().getLastActiveTime();

        // A lastTime of 0 means there is no baseline yet: rate computation is skipped and the code
        // falls through to record baselines.
        if (lastTime != 0) {
            int dt = (int) (now - lastTime);
            if (dt > 0) {
                // The multiply by 8000 is done in long, so a large byte delta does not
                // overflow. Bytes per ms times 8000 gives bits per second; for
                // example, 5000 bytes over 1000 ms gives 40000.
                int sendCodeRate = (int) (bytesSEnd - lastBytesSent);
                // Zero or negative deltas are not added, so the average keeps its earlier samples
                // instead of being pulled toward zero. For example, 1500 bytes over 500 ms adds
                // 1500 * 8000 / 500 = 24000.
                if (sendCodeRate > 0) {
                    sendAvg.add((int) (sendCodeRate * 8000L / dt));
                }
                // The average is reassigned even when no sample was added this round.
                conStat.sendCodeRate = sendAvg.getAverage();

                int recvCodeRate = (int) (bytesRecv - lastBytesRecv);
                if (recvCodeRate > 0) {
                    recvAvg.add((int) (recvCodeRate * 8000L / dt));
                }
                conStat.recvCodeRate = recvAvg.getAverage();

                int fecCodeRate = (int) (pktDataSendFec - lastPktCount);
                if (fecCodeRate > 0) {
                    fecAvg.add((int) (fecCodeRate * 8000L / dt));
                }
                conStat.sendFecCodeRate = fecAvg.getAverage();
            } else {
                // A zero or negative interval returns before any baseline or field changes, which
                // also avoids dividing by zero.
                return;
            }
        }

        // Baselines for the next interval are stored only after a successful rate step, or on the
        // first call.
        lastTime = now;
        lastBytesSent = bytesSEnd;
        lastBytesRecv = bytesRecv;
        lastPktCount = pktDataSendFec;
        // These counters are copied as the connection reports them, not differenced.
        conStat.pktSendTotal = ConnectionHub.getActiveConnection().getWriteCount();
        conStat.pktDataSendNoDup = ConnectionHub.getActiveConnection().getRoundTrip();
        conStat.pktDataSendAll = ConnectionHub.getActiveConnection().getRecvQueueSize();
        conStat.pktDataSendFec = ConnectionHub.getActiveConnection().getLossCount();
        // 尚未被确认的数据包
        if (smth) {
            int curRecvSendingSeconds = ConnectionHub.getActiveConnection().getAckCount();
            // This is the change since the previous call with smth true. The baseline starts at 0,
            // so the first such call reports the full count.
            conStat.pktDataSendNoAck = curRecvSendingSeconds - lastRecvSeconds;
            lastRecvSeconds = curRecvSendingSeconds;
        }
        // AVG(n): 发送队列平均大小
        conStat.avgSendQueueLen = ConnectionHub.getActiveConnection().getJitter();
        // MAX(n)
        if (conStat.maxSendQueueLen < ConnectionHub.getActiveConnection().getDelay()) {
            // This is a running maximum since construction; reset does not clear it.
            conStat.maxSendQueueLen = ConnectionHub.getActiveConnection().getDelay();
        }

        // AVG(n): 数据从加入至开始发送的平均时间
        conStat.avgSendWaitTime = ConnectionHub.getActiveConnection().getBufferCount();
        // MAX(n)
        if (conStat.maxSendWaitTime < ConnectionHub.getActiveConnection().getFrameCount()) {
            conStat.maxSendWaitTime = ConnectionHub.getActiveConnection().getFrameCount();
        }

        // AVG(n): 数据的平均rto数
        conStat.avgRto = ConnectionHub.getActiveConnection().getSendWindow();
        // MAX(n)
        if (conStat.maxRto < ConnectionHub.getActiveConnection().getTimeoutCount()) {
            conStat.maxRto = ConnectionHub.getActiveConnection().getTimeoutCount();
        }
        // MIN(n)
        if (conStat.minRto > ConnectionHub.getActiveConnection().getRetryCount()) {
            // This is a running minimum seeded with MAX_VALUE, so any first reading replaces it.
            conStat.minRto = ConnectionHub.getActiveConnection().getRetryCount();
        }

        // 收到数据包数
        conStat.pktRecvTotal = ConnectionHub.getActiveConnection().getReadCount();
        conStat.pktDataRecvNoDup = ConnectionHub.getActiveConnection().getResendCount();
        conStat.pktDataRecvAll = ConnectionHub.getActiveConnection().getSendQueueSize();

        if (smth) {
            int curRecvSendQueue = ConnectionHub.connManager.getPlayFrames();
            // This is the per-interval change in getPlayFrames, with lastSendQueue holding its
            // baseline.
            conStat.pktDataRecvLost = curRecvSendQueue - lastSendQueue;
            lastSendQueue = curRecvSendQueue;

            int curRecvTotal = ConnectionHub.connManager.getFrameCount();
            // For example, a frame count of 100 with 80 play frames gives 20; if the previous
            // value was 15, pktDataRecvPlayed becomes 5.
            int curPlayed = curRecvTotal - curRecvSendQueue;
            conStat.pktDataRecvPlayed = curPlayed - lastSendSeconds;
            lastSendSeconds = curPlayed;

            int curRestored = ConnectionHub.connManager.getSkipFrames();
            conStat.pktDataRecvRestored = curRestored - lastSendWait;
            lastSendWait = curRestored;

            // This is the frame count minus the loss frames, differenced against its baseline in
            // lastRecvQueue.
            int curLinkLost = curRecvTotal - ConnectionHub.connManager.getLossFrames();
            conStat.pktDataRecvLinkLost = curLinkLost - lastRecvQueue;
            lastRecvQueue = curLinkLost;

            // The histogram must have at least five entries, or the loop throws; each bucket's
            // delta and its baseline are updated together.
            int[] curContinueLoss = ConnectionHub.connManager.getFrameHistogram();
            for (int i = 0; i < 5; i++) {
                conStat.continueLoss[i] = curContinueLoss[i] - lastContinueLoss[i];
                lastContinueLoss[i] = curContinueLoss[i];
            }
        }
    }

    /**
     * This returns the live object, so later samples change what callers hold.
     */
    public VideoConStat getConStat() {
        return conStat;
    }

    public long getLastBytesSent() {
        return lastBytesSent;
    }

    public long getLastBytesRecv() {
        return lastBytesRecv;
    }

    public PlayStat getSnapshot() {
        return snapshot;
    }

}
