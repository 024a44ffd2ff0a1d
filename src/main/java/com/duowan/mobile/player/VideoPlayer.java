/*
 * Runs one video playback session. startShow builds the jitter controller, sort cache, resend
 * queue, FEC decoder and render thread, then starts the thread. pushBuffer parses each segment
 * into a pooled buffer. pushPacket sends it either to an ack reply or to the resend queue, then
 * through the FEC decoder into the sort cache. The video decoder is created from the first packet
 * the FEC decoder accepts. stopShow joins the thread, saves the counters and drops every
 * component, so getters report live values while running and the saved snapshot afterwards.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.p2p.SeqWindow;
import com.duowan.mobile.codec.DecodedFrameCallback;
import com.duowan.mobile.codec.Decoder;
import com.duowan.mobile.codec.VideoDecoder;
import com.duowan.mobile.fec.FecDecoder;
import com.duowan.mobile.jitter.FrameDropListener;
import com.duowan.mobile.jitter.JitterController;
import com.duowan.mobile.jitter.SortCache;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.net.ShortHeader;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.stats.PlayStat;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;

public class VideoPlayer {

    /**
     * Frame-data pool; FrameSinkAdapter returns dropped frames here, and the sort cache receives
     * it in startShow.
     */
    final BufferPool bufferPool = new OwnedBufferPool(this);

    /**
     * Reference-counted pool used by pushBuffer for parsed packets, by the sort cache and by the
     * FEC decoder.
     */
    private final BufferPool refBufferPool = new RefCountedBufferPool(this);

    private final FrameDropListener frameSink = new FrameSinkAdapter(this);

    public static final int DEFAULT_BUFFER_COUNT = 20;
    
    /**
     * Number of frames
     */
    private int mFrameCount;
    private int mPlayFrames;
    private int mLossFrames;
    private int mSkipFrames;
    private int mJumpFrames;
    private int[] mFrameHistogram = new int[5];

    private SeqWindow mPacketAck;

    private FecDecoder mDecoder = null;

    final private int playerId;
    private JitterController packetQueue;
    private SortCache frameDecoder;
    private Decoder videoDecoder;
    private VideoRenderThread playThread;
    private boolean running;
    private ResendQueue decodeStats;
    // save counters when player stopped
    private int savedNormalFrames;
    private int savedCacheSize;
    private long savedCacheTime;
    // packet header for ack response
    private ByteBuffer headerBuffer;

    public VideoPlayer(int playerId) {

        // A single ten-byte buffer, reused for every ack reply that pushPacket writes.
        this.headerBuffer = ByteBuffer.allocate(10);
        this.playerId = playerId;
        packetQueue = null;
        frameDecoder = null;
        videoDecoder = null;
        playThread = null;
        running = false;
        decodeStats = null;
        savedNormalFrames = 0;
        savedCacheSize = 0;
        savedCacheTime = 0;
    }

    public int getFrameCount() {
        // While a session runs, this returns the FEC decoder's live count. Otherwise it returns
        // the value stopShow saved, or 0 before the first session. The other FEC-based getters
        // below work the same way.
        return mDecoder != null ? mDecoder.getProcessed() : mFrameCount;
    }

    /**
     * Start playing video.
     */
    public synchronized void startShow(int playBuffer) {
        YYLogger.info("yy-player", "### starting show,inter=" + playBuffer);
        // prepare components
        packetQueue = new JitterController();
        packetQueue.setDropListener(frameSink);
        frameDecoder = new SortCache(packetQueue, bufferPool, refBufferPool);
        decodeStats = new ResendQueue(this);
        mPacketAck = new SeqWindow();
        // videoDecoder may still be null here; pushPacket later creates one and passes it to the
        // thread through setDecoder.
        playThread = new VideoRenderThread(this.playerId, playBuffer,
                frameDecoder, packetQueue, videoDecoder, frameSink);
        playThread.onPacket(decodeStats);
        packetQueue.setReadyListener(playThread);

        mDecoder = new FecDecoder(refBufferPool);

        // start play thread
        playThread.start();
        running = true;
        // reset stats
        savedNormalFrames = 0;
        savedCacheSize = 0;
        savedCacheTime = 0;
        mFrameCount = 0;
        mPlayFrames = 0;
        mLossFrames = 0;
        mSkipFrames = 0;
        mJumpFrames = 0;
        mFrameHistogram = new int[5];
    }

    public void setDecoder(Decoder decoder) {
        videoDecoder = decoder;
    }

    /**
     * Push a received video packet.
     */
    public void pushPacket(TransportPacket pkt) {

        // Needs startShow first, because decodeStats, mPacketAck, mDecoder and frameDecoder are
        // all null before it. Version 0 packets get neither the resend queue nor an ack reply.
        if (pkt.getVersion() != 0) {
            if (!pkt.isAckFlagSet()) {
                decodeStats.onPacket(pkt);
            } else {
                // Ack-flagged packets are recorded in the sequence window and answered with a
                // short header. Its type holds the ack result and its checksum holds the packet
                // seq. These packets never reach the resend queue.
                mPacketAck.record(pkt.seq);
                ShortHeader sh = new ShortHeader();
                sh.type = mPacketAck.isAcked(pkt.seq);
                if (pkt.finished) {
                    sh.setCompressedFlag();
                    sh.sessionId = -1;
                } else
                    sh.sessionId = pkt.getExtIntC();
                sh.checksum = pkt.seq;
                sh.flags |= 0xffffff80;
                sh.write(headerBuffer);
                ConnectionHub.getConnState().sendData(headerBuffer);
            }
        }

        // Every packet, ack-flagged or not, goes to the FEC decoder; only the ones it accepts
        // reach the sort cache.
        boolean packetOk = mDecoder.onPacket(pkt);
        if (packetOk) {
            // The codec type comes from the priority field of the first accepted packet; decoded
            // frames then go through DecoderOutputAdapter to ConnectionHub.
            if (videoDecoder == null) {
                byte codecType = pkt.priority;
                YYLogger.info(
                        "yy-player",
                        "### pushVideo packet.codecType:" + pkt.priority);
                DecodedFrameCallback cb = new DecoderOutputAdapter(this);
                Decoder vd = new VideoDecoder(cb, codecType);
                videoDecoder = vd;

                // The thread was built with the decoder value from startShow, so the new decoder
                // is passed to it as well.
                if (playThread != null) {
                    playThread.setDecoder(vd);
                }
            }

            frameDecoder.addPacket(pkt);
        }
    }

    public synchronized void pushBuffer(ByteBuffer segment) {

        if (running) {
            // Each segment is parsed into a buffer borrowed from the ref-counted pool; segments
            // that arrive while stopped are dropped without borrowing.
            TransportPacket pkt = TransportPacket.parse(segment, refBufferPool.borrow());
            pushPacket(pkt);
        }

    }

    public int getPlayFrames() {
        return mDecoder != null ? mDecoder.getUnrecoverable() : mPlayFrames;
    }

    public int getLossFrames() {
        return mDecoder != null ? mDecoder.getRecoveredOne() : mLossFrames;
    }

    
    public int getSkipFrames() {
        return mDecoder != null ? mDecoder.getRecoveredMulti() : mSkipFrames;
    }
    
    public int getJumpFrames() {
        return mDecoder != null ? mDecoder.getRecoveredTail() : mJumpFrames;
    }
    
    public int[] getFrameHistogram() {
        return mDecoder != null ? mDecoder.getRecoveredRuns() : mFrameHistogram;
    }
    
    /**
     * Stop current play.
     */
    public synchronized void stopShow() {
        // Must follow startShow, because playThread and the other components are used here without
        // null checks.
        YYLogger.info("yy-player", "### stopping show");
        // stop threads
        playThread.stopThread();
        try {
            // Waiting for the thread to end keeps it from taking frames while counters are read
            // and components dropped; an interrupt is printed and teardown goes on.
            playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playThread = null;
        running = false;
        // record stats
        savedNormalFrames = decodeStats.getDroppedCount();
        savedCacheSize = frameDecoder.getPacketCount();
        savedCacheTime = frameDecoder.getAssembledBytes();
        mFrameCount = mDecoder.getProcessed();
        mPlayFrames = mDecoder.getUnrecoverable() ;
        mLossFrames = mDecoder.getRecoveredOne();
        mSkipFrames = mDecoder.getRecoveredMulti();
        mJumpFrames = mDecoder.getRecoveredTail();
        mFrameHistogram = mDecoder.getRecoveredRuns();
        mDecoder = null;

        // release resources
        packetQueue = null;
        frameDecoder = null;
        // Clearing videoDecoder makes the next session build a fresh decoder from its first
        // accepted packet.
        videoDecoder = null;
        decodeStats = null;
        mPacketAck = null;
        // Pools are reset last, after every component holding their buffers has been dropped.
        bufferPool.reset();
        refBufferPool.reset();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public int getPlayerId() {
        return playerId;
    }

    public synchronized int getPlaySeq() {
        return playThread != null ? playThread.getQueueSize() : -1;
    }

    public PlayStat getStats() {
        return !running || playThread == null ? null : playThread.getStats();
    }

    public int getNormalFrames() {
        return decodeStats != null ? decodeStats.getDroppedCount()
                : savedNormalFrames;
    }

    public int getEmptyFrames() {
        // Unlike getNormalFrames, these resend counts are not saved by stopShow, so they read 0
        // once stopped.
        return decodeStats != null ? decodeStats.getFirstResendCount() : 0;
    }

    public int getNotReadyFrames() {
        return decodeStats != null ? decodeStats.getResendCount() : 0;
    }

    public int getCachedFrames() {
        return frameDecoder != null ? frameDecoder.getPacketCount()
                : savedCacheSize;
    }

    public long getCachedTime() {
        return frameDecoder != null ? frameDecoder.getAssembledBytes()
                : savedCacheTime;
    }

    public int getDropFrames() {
        // The drop and faster counts also read 0 once the sort cache is released.
        return frameDecoder != null ? frameDecoder.getAssembledFrames() : 0;
    }

    public int getFasterFrames() {
        return frameDecoder != null ? frameDecoder.getMarkerCount() : 0;
    }
}
