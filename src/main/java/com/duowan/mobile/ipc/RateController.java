/*
 * Adapts video encoding to network conditions by exchanging periodic statistics with the peer.
 * onStatSample builds a local sample from frame counters and byte counters, pushes it into
 * localStats and posts a StatSendTask on the Daemon looper to send the averaged sample.
 * onReceiveStat pushes the peer's report into remoteStats and runs applyParams, which sets FEC
 * first, then code rate and frame rate, then the I-frame interval. applyParams then saves the FEC
 * settings, pushes frameRate, codeRate and iFrameVal to the encoder and resizes the send window.
 * The codeRate, sendRate, frameRate and iFrameVal fields carry across rounds, and scaleFactor is
 * written from the encoder's size callback.
 */
package com.duowan.mobile.ipc;

import android.os.Handler;
import com.duowan.mobile.codec.Encoder;
import com.duowan.mobile.codec.SizeListener;
import com.duowan.mobile.fec.FecFlags;
import com.duowan.mobile.net.ProtoHeader;
import com.duowan.mobile.net.protocol.StatAccumulator;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.player.Daemon;
import com.duowan.mobile.stats.ObjectPool;
import com.duowan.mobile.stats.PlayStat;
import com.duowan.mobile.util.YYLogger;

public class RateController {
    private static final float LOSS_LOW = 0.01f;
    private static final float LOSS_MID = 0.05f;
    private static final float LOSS_HIGH = 0.1f;
    private static final float MIN_SCALE_FACTOR = 0.01f;
    private static final int MS_PER_SECOND = 1000;
    private static final int MIN_I_FRAME_VAL = 1;
    private static final int MIN_WINDOW_SIZE = 1;
    private static final int MIN_FRAME_RATE = 1;
    private static final int MAX_SEND_WINDOW = 50;
    private static final int DEFAULT_WINDOW_SIZE = 12;

    public static final int FEC_REDUNDANCY_STEP = 2;
    public static final int DEFAULT_FRAME_RATE = 10;
    public static final int REFERENCE_PIXELS = 320 * 240;

    private static final int RATE_UPPER_BOUND = 100000;
    private static final int BASE_CODE_RATE = 40000;
    private static final int MIN_CODE_RATE_LIMIT = 50000;
    private static final int MAX_CODE_RATE_LIMIT = 500000;
    private static final int FALLBACK_CODE_RATE = 10000;
    private static final int DEFAULT_CODE_RATE_CAP = 100000;

    private static final float PKT_LOSS_DECREASE_THRESHOLD = 0.1f;
    private static final float PKT_LOSS_INCREASE_THRESHOLD = 0.01f;
    private static final int INITIAL_CODE_RATE = 40000;

    private static final int RTO_LOW = 100;
    private static final int RTO_MID = 150;
    private static final int RTO_HIGH = 200;

    /**
     * Read together with FRAME_RATE_STEPS by index in frameRateFor; each threshold is multiplied
     * by scaleFactor before the comparison.
     */
    private static final int BITRATE_STEPS[] = new int[] {
            50000, 70000, 90000, 110000, 125000, 145000, 160000, 180000, 200000 };
    private static final int FRAME_RATE_STEPS[] = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    /**
     * Amounts cut from the encoder's current rate in adjustCodeRateByFrameLoss, indexed 0 to 2 by
     * how far the peer's frame-drop share exceeds LOSS_HIGH.
     */
    private static final int FRAME_LOSS_STEPS[] = new int[] { 40000, 60000, 100000 };

    private int frameRate = DEFAULT_FRAME_RATE;
    /**
     * codeRate and sendRate keep their values between rounds, so a loss ratio between the increase
     * and decrease thresholds reuses the last values before the FEC cap and the clamp are applied
     * again.
     */
    private int codeRate = 200000;
    private int sendRate = 200000;
    private int iFrameVal = 10;

    /**
     * Tasks posted here run on the Daemon looper's thread, not on the thread that called
     * onStatSample.
     */
    private Handler postHandler = new Handler(Daemon.getLooper());

    /**
     * Stays at 1.0 until the encoder reports a size, which leaves the BITRATE_STEPS thresholds at
     * their listed values.
     */
    float scaleFactor = 1.0f;
    private SizeListener encodeListener = new EncodeSizeListener(this);

    /**
     * These bounds are applied last in adjustCodeRateByFrameLoss, so they override both
     * loss-driven cuts and increases; setMinMaxCodeRate replaces them.
     */
    private int minCodeRate = MIN_CODE_RATE_LIMIT;
    private int maxCodeRate = MAX_CODE_RATE_LIMIT;
    /**
     * Loaded from the stream session at the start of adjustFecControl and saved back in
     * applyParams; its ratio also sets how much of sendRate is left for codeRate.
     */
    private FecFlags fecConfig = new FecFlags();
    private int sendWindowSize = DEFAULT_WINDOW_SIZE;

    /**
     * Holds samples built in onStatSample; StatSendTask reads its average, which is why this field
     * is package-visible.
     */
    ObjectPool<StatAccumulator> localStats = new ObjectPool<StatAccumulator>(3, new StatAccumulator(), new StatAccumulator());
    /**
     * These last* fields are the counters from the previous onStatSample call, and each new sample
     * is built from the differences.
     */
    private long lastPlayPktBytes = 0;
    private int lastDecodeCountA = 0;
    private int lastBytesB = 0;
    private int lastBytesC = 0;
    private long lastRecvBytes = 0;
    /**
     * Holds the peer's reports, pushed in onReceiveStat and read by the adjust methods.
     */
    private ObjectPool<StatAccumulator> remoteStats = new ObjectPool<StatAccumulator>(3, new StatAccumulator(), new StatAccumulator());
    private int lastRto = 0;
    private int playCount;
    private int captureCount;
    private float audioResend;
    /**
     * Zero means no sample has been taken yet, so the first sample has no interval and keeps its
     * rate fields at their defaults.
     */
    private long lastStatTime;
    private int lastCaptureCount;
    private int lastPlayCount;
    private long lastSendBytes;
    private int lastDropCountA;
    private int lastDropCountB;
    private int lastDropCountC;

    private int toQuantizer(int codeRate) {
        if (codeRate > 0 && codeRate < RATE_UPPER_BOUND) {
            return codeRate * 16 / RATE_UPPER_BOUND - 6;
        } else {
            return 10;
        }
    }

    private int estimateCapacity(int playStatPktLoss, float normalization) {
        int rate = FALLBACK_CODE_RATE;
        if (playStatPktLoss < 100000 && playStatPktLoss >= 0) {
            rate = (int) (BASE_CODE_RATE - playStatPktLoss * 0.3f);
        }
        return rate;
    }

    /**
     * Scans from the highest threshold down and returns the frame rate of the first step that
     * codeRate exceeds. With scaleFactor 1, codeRate 120000 fails 125000 but passes 110000 at
     * index 3, giving 5 fps. A rate at or below 50000 falls through to 2 fps. With scaleFactor
     * 2.5, the lowest threshold becomes 125000.
     */
    private int frameRateFor(int codeRate) {
        int loop = BITRATE_STEPS.length - 1;
        for (; loop >= 0; loop--) {
            if (codeRate > BITRATE_STEPS[loop] * scaleFactor) {
                return FRAME_RATE_STEPS[loop];
            }
        }
        return FRAME_RATE_STEPS[0];
    }

    /**
     * The task reads localStats' average only when it runs, not at the moment of posting.
     */
    private void postStat(final int fecType) {
        postHandler.post(new StatSendTask(this, fecType));
    }

    private StatSnapshot mergeStats() {
        StatSnapshot stats = null;
        if (remoteStats.getAverage() != null || localStats.getAverage() != null) {
            stats = new StatSnapshot();
            if (remoteStats.getAverage() == null) {
                stats.playRate = localStats.getAverage().recvRate;
                stats.upResend = localStats.getAverage().jitter;
                stats.downResend = localStats.getAverage().qualityScore;
                stats.playPktLoss = localStats.getAverage().lossRatio;
                stats.audioResend = localStats.getAverage().trendValue;
            } else if (localStats.getAverage() == null) {
                stats.playRate = remoteStats.getAverage().recvRate;
                stats.upResend = remoteStats.getAverage().jitter;
                stats.downResend = remoteStats.getAverage().qualityScore;
                stats.playPktLoss = remoteStats.getAverage().lossRatio;
                stats.audioResend = remoteStats.getAverage().trendValue;
            } else {
                stats.playRate = remoteStats.getAverage().recvRate > localStats.getAverage().recvRate ? remoteStats.getAverage().recvRate
                        : localStats.getAverage().recvRate;
                stats.upResend = remoteStats.getAverage().jitter > localStats.getAverage().jitter ? remoteStats.getAverage().jitter
                        : localStats.getAverage().jitter;
                stats.downResend = remoteStats.getAverage().qualityScore > localStats.getAverage().qualityScore ? remoteStats.getAverage().qualityScore
                        : localStats.getAverage().qualityScore;
                stats.playPktLoss = remoteStats.getAverage().lossRatio > localStats.getAverage().lossRatio ? remoteStats.getAverage().lossRatio
                        : localStats.getAverage().lossRatio;
                stats.audioResend = remoteStats.getAverage().trendValue > localStats.getAverage().trendValue ? remoteStats.getAverage().trendValue
                        : localStats.getAverage().trendValue;
            }
        }
        return stats;
    }

    /**
     * FEC is only tuned when code-rate switching is on, relay mode is on and both averages exist.
     * If either flag is off, FEC is turned off. If an average is missing, fecConfig is left
     * untouched.
     */
    private void adjustFecControl() {
        if (ConnectionHub.getConnState().isCodeRateSwitch() && ConnectionHub.getConnState().isRelayMode()) {
            StatAccumulator playStat = remoteStats.getAverage();
            StatAccumulator liveStat = localStats.getAverage();

            if (playStat != null && liveStat != null) {
                // The value checked against the RTO thresholds is the local average's pktCount,
                // which onStatSample fills from the active connection's send window.
                int rto = liveStat.pktCount;
                final boolean isPeerToPeer = !ConnectionHub.getConnState().isRelayMode();
                if (isPeerToPeer) {
                    rto += playStat.pktCount;
                }
                YYLogger.verbose("yy-control", "linklossrate = " + playStat.delayVar + " peer2peer rto = " + rto);
                // The saved settings are reloaded first because a value between RTO_MID and
                // RTO_HIGH matches no branch below, so whatever was loaded stays in force.
                ConnectionHub.getConnState().getStreamSession().restoreState(fecConfig);
                if (rto <= RTO_LOW) {
                    fecConfig.flags = 0;
                    fecConfig.ratio = 0;
                } else if (rto <= RTO_MID) {
                    // delayVar is the peer's averaged (frames − lost frames) / frames from
                    // onStatSample. For example, rto 120 with delayVar 0.03 selects flags 0x22 and
                    // ratio 0.2.
                    if (playStat.delayVar <= LOSS_LOW) {
                        fecConfig.flags = 0;
                        fecConfig.ratio = 0;
                    } else if (playStat.delayVar <= LOSS_MID) {
                        fecConfig.flags = 0x20 | 0x02;
                        fecConfig.ratio = 0.2f;
                    } else {
                        fecConfig.flags = 0x20 | 0x01;
                        fecConfig.ratio = 0.5f;
                    }
                    // RTO_MID<rto<RTO_HIGH,fec保持不变
                } else if (rto >= RTO_HIGH) {
                    if (playStat.delayVar <= LOSS_LOW) {
                        fecConfig.flags = 0x02;
                        fecConfig.ratio = 0.2f;
                    } else if (playStat.delayVar <= LOSS_MID) {
                        fecConfig.flags = 0x10 | 0x01;
                        fecConfig.ratio = 1f;
                    } else {
                        fecConfig.flags = 0x10 | 0x01;
                        fecConfig.ratio = 1f;
                    }
                }

                // The low nibble of flags is logged as the I-frame type and the remaining bits as
                // the P-frame type.
                YYLogger.verbose("yy-control", "fec IFrame caltype = " + (fecConfig.flags & 0xf)
                        + ", PFrame caltype = " + (fecConfig.flags & ~0xf) + ", redundancy = " + fecConfig.ratio);
            }
        } else {
            fecConfig.flags = 0;
            fecConfig.ratio = 0;
        }
    }

    private void adjustCodeRateByPlayLoss() {
        StatAccumulator playStat = remoteStats.getAverage();
        StatAccumulator liveStat = localStats.getAverage();
        if (playStat != null && liveStat != null) {
            YYLogger.verbose("yy-control", "playpacketloss = " + playStat.lossRatio + ", playcoderate = " + playStat.pktDupCount + ", sendcoderate = "
                + liveStat.pktDataDupCount + ", recvcoderate = " + playStat.pktDataCount);
            if (playStat.lossRatio == 1.0f || playStat.pktDupCount <= 0 || liveStat.pktDataDupCount <= 0) {
                YYLogger.error("yy-control", "invalid stat report");
                return;
            }
            int lastIFrameVal = ConnectionHub.getVideoEncoder().getIframeInterval();
            int lastCapRate = ConnectionHub.getVideoEncoder().getFrameRate();
            int lastCodeRate = ConnectionHub.getVideoEncoder().getCodeRate();
            YYLogger.verbose("yy-control", "before adust: current mCodeRate=" + lastCodeRate + ", mCapRate=" + lastCapRate + ", mIFrameVal=" + lastIFrameVal + ", mSendrate=" + sendRate);
            // playpacketloss>=0.1,降低码流
            if (playStat.lossRatio >= PKT_LOSS_DECREASE_THRESHOLD) {
                YYLogger.verbose("yy-control", "decrease code rate");
                codeRate = playStat.pktDupCount;
                sendRate = playStat.pktDataCount;
            } else if (playStat.lossRatio <= PKT_LOSS_INCREASE_THRESHOLD) {
                YYLogger.verbose("yy-control", "increase code rate");
                if (liveStat.pktDataDupCount < maxCodeRate) {
                    codeRate = lastCodeRate + BASE_CODE_RATE;
                    sendRate = (int) (codeRate * (fecConfig.ratio + 1.0));
                }
            }
            int fecCodeRate = (int) (sendRate / (fecConfig.ratio + 1.0));
            if (codeRate > fecCodeRate) {
                codeRate = fecCodeRate;
            }
            if (codeRate > maxCodeRate) {
                codeRate = maxCodeRate;
            } else if (codeRate < minCodeRate) {
                codeRate = minCodeRate;
            }
            frameRate = frameRateFor(codeRate);
            if (lastCapRate > 0) {
                iFrameVal = frameRate * lastIFrameVal / lastCapRate;
            }
            if (iFrameVal <= 0) {
                iFrameVal = MIN_I_FRAME_VAL;
            }
            YYLogger.verbose("yy-control", "end adust: mCodeRate=" + codeRate + ", mCapRate=" + frameRate + ", mIFrameVal=" + iFrameVal + ", mSendRate=" + sendRate);
        }
    }

    /**
     * Works from the encoder's current settings and the two averages to choose codeRate, sendRate,
     * frameRate and iFrameVal. It cuts on packet loss, raises on low loss, caps for FEC, cuts
     * again on frame drops and finally clamps to the min/max range.
     */
    private void adjustCodeRateByFrameLoss() {
        StatAccumulator playStat = remoteStats.getAverage();
        StatAccumulator liveStat = localStats.getAverage();
        if (playStat != null && liveStat != null) {
            YYLogger.verbose("yy-control", "playpacketloss = " + playStat.lossRatio + ", playcoderate = " + playStat.pktDupCount + ", sendcoderate = "
                + liveStat.pktDataDupCount + ", recvcoderate = " + playStat.pktDataCount);
            // A report with total loss or a non-positive measured rate is rejected, which leaves
            // every rate field as it was from the previous round.
            if (playStat.lossRatio == 1.0f || playStat.pktDupCount <= 0 || liveStat.pktDataDupCount <= 0) {
                YYLogger.error("yy-control", "invalid stat report");
                return;
            }
            int lastIFrameVal = ConnectionHub.getVideoEncoder().getIframeInterval();
            int lastCapRate = ConnectionHub.getVideoEncoder().getFrameRate();
            int lastCodeRate = ConnectionHub.getVideoEncoder().getCodeRate();
            YYLogger.verbose("yy-control", "before adust: current mCodeRate=" + lastCodeRate + ", mCapRate=" + lastCapRate + ", mIFrameVal=" + lastIFrameVal + ", mSendrate=" + sendRate);
            // playpacketloss>=0.1,降低码流
            if (playStat.lossRatio >= PKT_LOSS_DECREASE_THRESHOLD) {
                YYLogger.verbose("yy-control", "playPktLoss: decrease code rate to " + playStat.pktDupCount);
                codeRate = playStat.pktDupCount;
                sendRate = playStat.pktDataCount;
            } else if (playStat.lossRatio <= PKT_LOSS_INCREASE_THRESHOLD) {
                YYLogger.verbose("yy-control", "increase code rate");
                // The rate only rises while the local measured send rate is below maxCodeRate. For
                // example, 100000 becomes 140000, and with FEC ratio 0.2 sendRate becomes 168000.
                if (liveStat.pktDataDupCount < maxCodeRate) {
                    codeRate = lastCodeRate + BASE_CODE_RATE;
                    sendRate = (int) (codeRate * (fecConfig.ratio + 1.0));
                }
            }
            // Makes sure codeRate × (1 + ratio) fits in sendRate. For example, sendRate 168000
            // with ratio 0.2 allows at most 140000.
            int fecCodeRate = (int) (sendRate / (fecConfig.ratio + 1.0));
            if (codeRate > fecCodeRate) {
                YYLogger.verbose("yy-control", "fecRedundance: decrease code rate to " + fecCodeRate);
                codeRate = fecCodeRate;
            }

            // delayMean is the peer's dropped / (dropped + played) frame share. A share of 0.25
            // gives (0.15 × 10), which truncates to 1, a 60000 cut; a share of 0.3 or more is
            // capped at index 2.
            if (playStat.delayMean >= LOSS_HIGH) {
                int lossFactor = (int) ((playStat.delayMean - LOSS_HIGH) * 10);
                if (lossFactor > 2) {
                    lossFactor = 2;
                }
                int newCodeRate = lastCodeRate - FRAME_LOSS_STEPS[lossFactor];
                if (codeRate > newCodeRate) {
                    YYLogger.verbose("yy-control", "frameLoss: decrease code rate by " + FRAME_LOSS_STEPS[lossFactor] + " to " + newCodeRate);
                    codeRate = newCodeRate;
                }
            }
            if (codeRate > maxCodeRate) {
                codeRate = maxCodeRate;
            } else if (codeRate < minCodeRate) {
                codeRate = minCodeRate;
            }
            // The I-frame interval is rescaled so it keeps the same duration in seconds. For
            // example, 20 frames at 10 fps becomes 20 × 5 / 10 = 10 frames at 5 fps. Integer
            // division can reach 0, which the floor below raises to 1.
            frameRate = frameRateFor(codeRate);
            if (lastCapRate > 0) {
                iFrameVal = frameRate * lastIFrameVal / lastCapRate;
            }
            if (iFrameVal <= 0) {
                iFrameVal = MIN_I_FRAME_VAL;
            }
            YYLogger.verbose("yy-control", "end adust: mCodeRate=" + codeRate + ", mCapRate=" + frameRate + ", mIFrameVal=" + iFrameVal + ", mSendRate=" + sendRate);
        }
    }

    /**
     * Nudges iFrameVal by one per round, starting from the value adjustCodeRateByFrameLoss has
     * just set. Nothing changes when the encoder's frame rate is not positive, or when the peer's
     * play rate is not positive or is NaN.
     */
    private void adjustIFrameVal() {
        if (remoteStats.getAverage() != null) {
            int lastCapRate = ConnectionHub.getVideoEncoder().getFrameRate();
            if (lastCapRate <= 0 || !(remoteStats.getAverage().recvRate > 0)) {
                return;
            }
            float playFrameLoss = remoteStats.getAverage().delayMean;
            if (playFrameLoss > 0.1f) {
                YYLogger.verbose("yy-control", "play frameloss rate high limit " + playFrameLoss);
                if (iFrameVal > 1) {
                    iFrameVal--;
                } else {
                    YYLogger.verbose("yy-control", "iframe val low limit");
                }
            } else if (playFrameLoss < 0.01f) {
                YYLogger.verbose("yy-control", "play frameloss rate low limit " + playFrameLoss);
                // The interval is in milliseconds. For example, 9 frames at 10 fps is 900 ms, so
                // the value grows to 10; at 10 frames it reaches 1000 ms and stops.
                int interval = iFrameVal * 1000 / lastCapRate;
                if (interval < 1000) {
                    iFrameVal++;
                } else {
                    YYLogger.verbose("yy-control", "iframe val high limit ");
                }
            } else {
                YYLogger.verbose("yy-control", "iframe val balanced state");
            }
        }
    }

    /**
     * Sizes the window to four round trips' worth of frames plus one, clamped to 1..50. For
     * example, an RTT of 300 ms at 10 fps gives 300 × 4 × 10 / 1000 + 1 = 13. When the RTT is not
     * positive, the previous size is kept.
     */
    private void updateSendWindow() {
        if (localStats.getAverage() != null) {
            float sendFrameRate = localStats.getAverage().sendRate;
            int rto = ConnectionHub.getConnState().getRtt();
            if (rto > 0) {
                sendWindowSize = (rto * 4 * frameRate) / MS_PER_SECOND + 1;

                if (sendWindowSize > MAX_SEND_WINDOW) {
                    sendWindowSize = MAX_SEND_WINDOW;
                }
                if (sendWindowSize < MIN_WINDOW_SIZE) {
                    sendWindowSize = MIN_WINDOW_SIZE;
                }
                ConnectionHub.getConnState().setSendWindowSize(sendWindowSize);
                YYLogger.debug("yy-control", "setSendWindowSizeInFrame to " + sendWindowSize + ", rto=" + rto + ", sendFrameRate=" + sendFrameRate + ", mFrameRate=" + frameRate);
            }
        }
    }

    /**
     * The order matters. FEC comes first because its ratio feeds the code-rate cap.
     * adjustIFrameVal runs after adjustCodeRateByFrameLoss because it adjusts the iFrameVal just
     * computed there. The send window comes last so it uses the new frameRate.
     */
    private void applyParams() {
        adjustFecControl();
        adjustCodeRateByFrameLoss();
        adjustIFrameVal();
        YYLogger.debug("yy-control", "resetparams: frameRate=" + frameRate + ", codeRate=" + codeRate + ", IframeVal=" + iFrameVal);
        ConnectionHub.getConnState().getStreamSession().saveState(fecConfig);
        ConnectionHub.getVideoEncoder().setParams(frameRate, codeRate, iFrameVal);
        updateSendWindow();
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setAudioResend(float resend) {
        audioResend = resend;
    }

    /**
     * Builds one local sample from differences since the previous call, then sends the averaged
     * sample to the peer.
     */
    public void onStatSample(float upResend, float downResend) {
        long sampleTime = System.currentTimeMillis();
        long vSendByte = ConnectionHub.videoSink.getSentBytes();
        long vPlayBytes = ConnectionHub.connManager.getCachedTime();
        PlayStat playStat = ConnectionHub.connManager.getStats();
        long vRecvBytes = ConnectionHub.videoSink.getRecvBytes();
        StatAccumulator s = new StatAccumulator();

        if (lastStatTime != 0) {
            int timeInterval = (int)(sampleTime - lastStatTime);
            // Frame counts become frames per second. For example, 25 decoded frames over 2500 ms
            // gives 10.
            s.recvRate = ((float)(playCount - lastPlayCount) * MS_PER_SECOND) / timeInterval;
            s.sendRate = ((float)(captureCount - lastCaptureCount) * MS_PER_SECOND) / timeInterval;
            // Byte differences become bits per second. For example, 50000 bytes over 2000 ms gives
            // 200000.
            s.pktDataDupCount = (int)((vSendByte - lastSendBytes) * 8 * MS_PER_SECOND / timeInterval);
            YYLogger.debug("yy-control", "send bytes = " + vSendByte +", last send bytes = " + lastSendBytes + ", send rate = " + s.pktDataDupCount);
            s.pktDupCount = (int)((vPlayBytes - lastPlayPktBytes) * 8000 / timeInterval);
            s.pktDataCount = (int)((vRecvBytes - lastRecvBytes) * 8000 / timeInterval);
        }

        lastStatTime = sampleTime;
        lastCaptureCount = captureCount;
        lastPlayCount = playCount;
        lastSendBytes = vSendByte;
        lastPlayPktBytes = vPlayBytes;
        lastRecvBytes = vRecvBytes;
        // Carries the current codeRate and iFrameVal to the peer, where onReceiveStat logs them
        // under those names.
        s.sendCount = codeRate;
        s.recvCount = iFrameVal;

        int deltaA = ConnectionHub.connManager.getFrameCount() - lastDecodeCountA;
        int deltaB = ConnectionHub.connManager.getPlayFrames() - lastBytesB;
        int deltaC = ConnectionHub.connManager.getLossFrames() - lastBytesC;
        // When no frames arrived since the last sample, both ratios are set to 0 instead of
        // dividing by zero.
        if (deltaA == 0) {
            s.lossRatio = 0.0f;
            s.delayVar = 0.0f;
        } else {
            s.lossRatio = (float) deltaB * 1.0f / deltaA;
            s.delayVar = (float) (deltaA - deltaC) * 1.0f / deltaA;
        }
        lastDecodeCountA = ConnectionHub.connManager.getFrameCount();
        lastBytesB = ConnectionHub.connManager.getPlayFrames();
        lastBytesC = ConnectionHub.connManager.getLossFrames();

        if (playStat != null) {
            int droppedFrames = playStat.loss - lastDropCountB + (playStat.discard - lastDropCountC);
            int playedFrames = playStat.played - lastDropCountA;
            // When there are no drops the share is 0 regardless of how many frames played. For
            // example, 3 lost plus 2 discarded with 45 played gives 5 / 50 = 0.1.
            if (droppedFrames <= 0) {
                s.delayMean = 0.0f;
            } else {
                s.delayMean = droppedFrames * 1.0f
                        / (droppedFrames + playedFrames);
            }
            lastDropCountA = playStat.played;
            lastDropCountB = playStat.loss;
            lastDropCountC = playStat.discard;
        }

        // A negative upResend, or a downResend that is not positive, leaves that field at the
        // StatAccumulator's default.
        if (upResend >= 0.0f) {
            s.jitter = upResend;
        }
        if (downResend > 0) {
            s.qualityScore = downResend;
        }
        s.trendValue = audioResend;
        // pktCount carries the connection's send window to the peer, which stores it as its
        // lastRto and uses it as rto in adjustFecControl.
        s.pktCount = ConnectionHub.getActiveConnection().getSendWindow();
        s.pktLostCount = sendWindowSize;
        localStats.push(s);
        postStat(-1);
    }

    public void setMinMaxCodeRate(int min, int max) {
        // The new bounds take effect at the clamp in the next adjustCodeRateByFrameLoss run.
        minCodeRate = min;
        maxCodeRate = max;
    }

    public void bindEncoder(Encoder encoder) {
        // Once registered, the encoder's size changes update scaleFactor through
        // EncodeSizeListener.
        encoder.setSizeListener(encodeListener);
    }

    public void onReceiveStat(ProtoHeader packet, StatAccumulator stat) {
        // Each peer report triggers a full recompute and an encoder update at once; getRto then
        // returns that report's pktCount.
        remoteStats.push(stat);
        applyParams();
        lastRto = stat.pktCount;

        YYLogger.verbose("yy-control", "receiveStat capture=" + stat.sendRate + ", play=" + stat.recvRate + ", codeRate=" + stat.sendCount +
                 ", iFrameVal=" + stat.recvCount + ", playPktLoss=" + stat.lossRatio + ", playFrameLoss=" + stat.delayMean +
                 ", linkPktLoss=" + stat.delayVar + ", upResend=" + stat.jitter + ", downResend=" + stat.qualityScore +
                 ", audioResend=" + stat.trendValue + ", rto=" + stat.pktCount + ", playPktCodeRate=" + stat.pktDupCount +
                 ", sendPktCodeRate=" + stat.pktDataDupCount + ", recvPktCodeRate=" + stat.pktDataCount + ", sendWindowSize=" + stat.pktLostCount);
    }

    public void onFrameDecoded() {
        // Counted here and turned into a rate in onStatSample.
        playCount++;
    }

    public void onFrameCaptured() {
        captureCount++;
    }

    public int getRto() {
        return lastRto;
    }
}
