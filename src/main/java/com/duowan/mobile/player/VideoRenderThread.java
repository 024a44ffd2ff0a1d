package com.duowan.mobile.player;

import android.os.Process;

import com.duowan.mobile.codec.Decoder;
import com.duowan.mobile.jitter.DataReadyListener;
import com.duowan.mobile.jitter.FrameDropListener;
import com.duowan.mobile.jitter.FrameEntry;
import com.duowan.mobile.jitter.JitterController;
import com.duowan.mobile.jitter.SortCache;
import com.duowan.mobile.stats.PlayStat;
import com.duowan.mobile.util.YYLogger;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Render loop: drains ready playout entries into a local queue, plays one per pass and waits for
 * the wait time of that entry.
 */
public class VideoRenderThread extends Thread implements DataReadyListener {

    // for loop guard
    private Object lock = new Object();
    public volatile boolean stopRequested = false;
    
    private final SortCache frameDecoder;
    private final JitterController packetSource;
    private Decoder decoder;
    final private FrameDropListener frameSink;
    private LinkedList<FrameEntry> pendingFrames;
    

    // current state
    private int lastSeq = -1;
    private int playedFrames = 0;
    private int lossFrames = 0;
    private int skipFrames = 0;

    /**
     * Construct play thread object.
     * 
     * @param frameDecoder
     *            Pointer to frame-decoder object.
     * @param packetQueue
     *            Pointer to jitter-buffer controller object.
     */
    public VideoRenderThread(int playerId, int bufferWait,
            SortCache frameDecoder, JitterController packetQueue,
            Decoder decoder, FrameDropListener frameSink) {

        super("VideoPlayThread[" + playerId + "]");

        this.frameDecoder = frameDecoder;
        this.packetSource = packetQueue;
        this.decoder = decoder;
        this.frameSink = frameSink;
        this.pendingFrames = new LinkedList<FrameEntry>();
    }

    public void stopThread() {
        stopRequested = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }
    
    public void onPacket(ResendCallback frameHandler) {
    }

    public int getQueueSize() {
        return this.packetSource.getLastSeq();
    }
    
    @Override
    public void onDataReady() {
        synchronized (lock) {
            lock.notify();
        }
    }

    public PlayStat getStats() {
        int cache = frameDecoder.getBufferedCount();
        int jitter = packetSource.getQueueSize();
        YYLogger.verbose("yy-stat", "player-stat: cache=" + cache + ",jitter="
                + jitter);
        YYLogger.verbose("yy-stat","mPlayFrames = "+playedFrames+",mLossFrames = "+lossFrames 
                + ",mSkipFrames = " + skipFrames);
        return new PlayStat(playedFrames, lossFrames, skipFrames, cache, jitter);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (!stopRequested) {

            FrameEntry entry = null;
            // read packet from buffer
            do {

                entry = packetSource.getNextPlayout();

                if (entry.frame != null) {
                    
                    // an I-frame (type 1) makes the cached frames obsolete
                    if(entry.frame.type == 1) {
                        for(Iterator<FrameEntry> it = pendingFrames.iterator();it.hasNext();){
                            FrameEntry fe = it.next();
                            if(null != fe.frame && null != frameSink) {
                                skipFrames++;
                                YYLogger.debug("yy-player", "recv IFrame, skip cached data frame seq = " + fe.frame.seq);
                                frameSink.onFrameDropped(fe.frame);
                            }
                        }
                        pendingFrames.clear();
                    }
                    
                    YYLogger.debug("yy-player", "recv frame, put to cache data wait = " + entry.waitMs 
                            + ",stat = " + entry.action
                            + ",frame type = " + entry.frame.type
                            + ",frame seq = " + entry.frame.seq
                            + ",timestamp = " + entry.frame.size);
                    
                } else {
                    YYLogger.debug("yy-player", "recv null frame, wait = " + entry.waitMs
                            + ",stat = " + entry.action);
                    
                }

                if (entry.frame != null || pendingFrames.isEmpty()) {
                    pendingFrames.add(entry);
                }
            } while (entry.frame != null && entry.waitMs == 0);

            // play cached entrys
            assert (!pendingFrames.isEmpty());
            entry = pendingFrames.poll();
            
            int pos = -1;
            int len = -1;

            if (entry.frame != null && entry.inOrder) {
                // Lost frames are counted only for played entries; seq 5 then 8 adds 2.
                if (entry.frame.seq != lastSeq + 1 && lastSeq != -1) {
                    lossFrames += entry.frame.seq - lastSeq - 1;
                }
                lastSeq = entry.frame.seq;
                pos = entry.frame.data.position();
                len = entry.frame.data.limit() - pos;

                ++playedFrames;
                // decoder may still be null if no packet has yet created one.
                decoder.decode(entry.frame.type, entry.frame.data, pos, len,
                        true);
                YYLogger.debug("yy-player", "play seq:"+entry.frame.seq);
            } else if(null != entry.frame) {
                YYLogger.debug("yy-player", "do not play seq:"+entry.frame.seq);
            }

            // release memory
            if (entry.frame != null && frameSink != null) {
                // Released only after decoding, as the decoder reads the frame data.
                frameSink.onFrameDropped(entry.frame);
            }

            // wait for play
            synchronized (lock) {
                try {
                    // A zero wait skips sleeping; stopThread or new data wake it early.
                    if (entry.waitMs > 0) {
                        YYLogger.verbose("yy-player", "#play wait "
                                + entry.waitMs + " ms...");
                        lock.wait(entry.waitMs);
                        YYLogger.verbose("yy-player", "#play wait waken up.");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
