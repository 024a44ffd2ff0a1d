/*
 * Runs the playback loop for one video stream. Each pass polls the jitter buffer for a frame,
 * sorts the poll result into flags, and decodes the frame, showing it or not. It also counts
 * sequence gaps as lost frames and passes every polled frame to the frame listener for release.
 * Between polls the loop waits on a shared lock, and onDataReady and stopThread notify that lock
 * to cut the wait short. The faster flag from one pass goes into the next poll and also skips the
 * wait.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.codec.Decoder;
import com.duowan.mobile.jitter.DataReadyListener;
import com.duowan.mobile.jitter.FrameDropListener;
import com.duowan.mobile.jitter.FrameEntry;
import com.duowan.mobile.jitter.JitterBuffer;
import com.duowan.mobile.jitter.SortCache;
import com.duowan.mobile.stats.PlayStat;
import com.duowan.mobile.util.YYLogger;

public class VideoPlayThread extends Thread implements DataReadyListener {

    static private final boolean LOG_ENABLED = true;

    // for loop guard
    private Object lock = new Object();
    /**
     * Volatile so the loop sees a stop request made from another thread. stopThread sets it before
     * notifying, so a waiting loop wakes up and exits at its next check.
     */
    public volatile boolean stopRequested = false;

    private final SortCache decoderChain;
    private final JitterBuffer frameSource;
    private Decoder decoder;
    @SuppressWarnings("unused")
    private final int threadId;
    private final FrameDropListener frameListener;

    // play stats history
    private PlayStats stats = new PlayStats();

    // current state
    private long lastPlayTime = 0L;
    /**
     * Seq of the last frame handed to the decoder; -1 means none yet, which turns off gap
     * detection for the first frame.
     */
    private int lastSeq = -1;

    // play results
    private int playedFrames = 0;
    private int lostFrames = 0;
    private int totalBytes = 0;

    // frame loss handler
    private ResendCallback frameHandler;

    /**
     * Construct play thread object.
     * 
     * @param frameDecoder
     *            Pointer to frame-decoder object.
     * @param jitterController
     *            Pointer to jitter-buffer controller object.
     */
    public VideoPlayThread(int instId, int threadId,
            SortCache frameDecoder, JitterBuffer jitterController,
            Decoder decoder, FrameDropListener frameSink) {

        super("VideoPlayThread[" + instId + "]");

        this.decoderChain = frameDecoder;
        this.frameSource = jitterController;
        this.decoder = decoder;
        this.threadId = threadId;
        this.frameListener = frameSink;
        frameHandler = null;
    }

    /**
     * Last played frame seq.
     */
    public int getLastSeq() {
        return lastSeq;
    }

    /**
     * Set frame loss handler.
     * 
     * @param handler
     */
    public void setHandler(ResendCallback handler) {
        frameHandler = handler;
    }

    /**
     * Set current used decoder.
     * 
     * @param decoder
     */
    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Builds a snapshot from this thread's counters plus the sort-cache and jitter-buffer sizes,
     * both read at call time.
     */
    public PlayStat getStats() {
        int cache = decoderChain.getBufferedCount();
        int jitter = frameSource.size();
        YYLogger.verbose("yy-stat", "player-stat: cache=" + cache + ",jitter="
                + jitter);
        return new PlayStat(playedFrames, lostFrames, totalBytes, cache, jitter);
    }

    @Override
    public void onDataReady() {
        synchronized (lock) {
            lock.notify();
        }
    }

    public void stopThread() {
        stopRequested = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {

        boolean faster = false;
        boolean notReady = false;
        boolean playable = false;
        // set after a seq gap, cleared when a frame is played again
        boolean discreted = false;
        
        while (!stopRequested) {

            // The poll gets the time of the last played frame and whether the previous result
            // asked to speed up; the result codes match those counted by PlayStats.
            FrameEntry f = frameSource.pollFrame(lastPlayTime, faster);
            stats.record(f.result);

            switch (f.result) {
            case 0:
                // normal
                faster = false;
                notReady = false;
                playable = true;
                break;
            case 1:
                // too early
                faster = false;
                notReady = false;
                playable = true;
                break;
            case 2:
                // empty: poll again
                continue;
            case 3:
                // wait for complete
                faster = false;
                // Marks a frame that is still being completed; the wait below then uses the longer
                // delay based on network timing.
                notReady = true;
                playable = true;
                break;
            case 4:
                // faster
                faster = true;
                notReady = false;
                playable = true;
                break;
            case 5:
                // jump: do decode but do not play
                faster = true;
                notReady = false;
                // Jump frames go to the decoder with display off, except type 3 frames, which are
                // skipped; faster also skips the wait.
                playable = false;
                break;
            // Unknown codes keep the previous faster value and are treated as playable.
            default:
                notReady = false;
                playable = true;
                break;
            }

            // do decoding and playing
            if (decoder != null && f.frame != null) {

                // A gap exists when the new seq is not lastSeq plus one. For example, lastSeq 10
                // and seq 14 adds 3 to lostFrames. Only the first frame after a gap counts losses
                // and may call stopResend, because discreted then stays set.
                if (lastSeq != -1 && f.frame.seq != lastSeq + 1) {
                    if (!discreted) {
                        if (LOG_ENABLED)
                            YYLogger.error("yy-player", "##frame seq discrete->("
                                    + lastSeq + "," + f.frame.seq + ")");
                        // count lost frames
                        lostFrames += f.frame.seq - lastSeq - 1;
                        discreted = true;

                        // stop resending unless an I-frame (type 1) follows
                        if (f.frame.type != 1
                                && !decoderChain.hasKeyFrameAfter(lastSeq)
                                && frameHandler != null) {
                            frameHandler.stopResend(lastSeq + 1);
                        }
                    } else {
                        // waiting for I frame to restart
                        YYLogger.debug("yy-player","##waiting for next i-frame->("+lastSeq+","+f.frame.seq+")");
                    }
                }

                // While discreted, only an I-frame (type 1) gets through: it updates lastSeq,
                // clears discreted and restarts normal sequencing. Frames that fail this test are
                // not decoded but are still released below.
                if (!discreted || f.frame.type == 1) {
                    if (LOG_ENABLED)
                        YYLogger.debug("yy-player", "##playing seq=" + f.frame.seq);
                    lastPlayTime = System.currentTimeMillis();
                    // lastPlayTime and lastSeq change only for frames that reach this branch, so
                    // the next poll and the next gap check are measured from this frame.
                    lastSeq = f.frame.seq;

                    // The decoder gets the readable part of the frame buffer: with position 4 and
                    // limit 104, len is 100.
                    int pos = f.frame.data.position();
                    int len = f.frame.data.limit() - pos;

                    // decode and play it

                    if (!playable) {
                        if (f.frame.type == 3) {
                            if (LOG_ENABLED)
                                YYLogger.info("yy-player",
                                        "skip decode frame-B for seq=" + f.frame.seq);
                        } else{
                            if (LOG_ENABLED)
                                YYLogger.info("yy-player",
                                        "decode but skip play frame-I/P for seq="
                                                + f.frame.seq);
                            decoder.decode(f.frame.type, f.frame.data, pos, len, false);
                        }
                    } else {
                        // Only playable frames raise playedFrames and totalBytes, and only they
                        // are decoded with the display flag true.
                        ++playedFrames;
                        totalBytes += f.frame.keyFlag;
                        decoder.decode(f.frame.type, f.frame.data, pos, len, true);
                    }
                    // Once cleared, the next frame is compared against this frame's seq and goes
                    // into gap handling only if it breaks the sequence.
                    discreted = false;
                }
            }

            // release memory
            if(f.frame!=null && frameListener != null) {
                // Every polled frame, decoded or not, is passed to the listener so its buffer can
                // be recycled; empty results skip this through the continue above.
                frameListener.onFrameDropped(f.frame); 
            }

            // Faster results skip waiting, so the next frame is polled right away.
            if (!faster) {
                // calculate sleep time
                int frameWait = 80;
                if (notReady) {
                    // Not-ready frames wait four times the sum of the active connection's delay
                    // and the prober's rto. For example, delay 30 and rto 20 give 200 ms. A sum
                    // that is zero or less falls back to 80 ms.
                    frameWait = (ConnectionHub.getActiveConnection().getDelay()
                            + ConnectionHub.getConnProberInfo().getRto()) * 4;
                    if (frameWait <= 0)
                        frameWait = 80;
                }

                // wait for next frame buffered or wake by packet arrival which
                // happen when frame not ready
                synchronized (lock) {
                    try {
                        if (LOG_ENABLED) {
                            YYLogger.verbose("yy-player", "#play wait "
                                    + frameWait + " ms, not ready=" + notReady);
                        }
                        // Times out after frameWait ms unless onDataReady or stopThread notifies
                        // first; an interrupt is only printed and the loop carries on.
                        lock.wait(frameWait);
                        if (LOG_ENABLED) {
                            YYLogger.verbose("yy-player", "#play wait waken up.");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
