/*
 * Plays one remote user's audio stream. Frames given to putData go into a jitter buffer, and a
 * working thread started by play runs ReadTask to pull them and feed the native decoder. PCM that
 * callback takes from result is either written straight to the AudioTrack through Player, or,
 * while not in playing state, cut into 640-byte frames in an eight-slot ring queue that getNext
 * drains. setupPlayer has to succeed before play, because it builds the track and the jitter
 * buffer that ReadTask reads. stop ends the read loop, and TimeoutTask then releases the track and
 * native state.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioManager;
import android.os.Process;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioPlayer {
    private static final String TAG = "yyplayer";
    public static final int PLAYER_SAMPLER_RATE = 16000;
    public static final int MEDIA_TYPE_STREAM_MUSIC = 101; /*媒体*/
    public static final int MEDIA_TYPE_VOICE_CALL = 100; /*语音通信*/
    private static final int MS_PER_FRAME = 20;
    private static final int FRAME_SIZE = 640;
    public static final int REMOVE_ME = 9;
    public static final int MUTE_ME = 10;
    public static final int UNMUTE_ME = 11;
    private static final int EMPTYFRAMEWRITECOUNT = 24;
    private static final int queryPlayBufferInterval = 10;
    /**
     * These are static, so every AudioPlayer adds to the same counters; the first four are updated
     * by ReadTask and putData.
     */
    public static AtomicInteger StatPlayNum = new AtomicInteger();
    public static AtomicInteger StatLossNum = new AtomicInteger();
    public static AtomicInteger StatDiscardNum = new AtomicInteger();
    public static AtomicInteger StatJitterLen = new AtomicInteger();
    public static AtomicInteger StatVoiceAllNum = new AtomicInteger();
    public static AtomicInteger StatVoiceDupNum = new AtomicInteger();
    private static int DEFAULT_RECOVER_COUNT_THRESHOLD = 5;
    /**
     * Static, so setRecoverCountThreshold changes it for all players. Once recoverCount reaches
     * it, callback stores empty slots in place of audio.
     */
    static int recoverCountThreshold = DEFAULT_RECOVER_COUNT_THRESHOLD;

    public static void setRecoverCountThreshold(int recoverCountThreshold) {
        AudioPlayer.recoverCountThreshold = recoverCountThreshold;
    }

    /**
     * Only media_type 304 selects the voice-call stream; every other value, the constants above
     * included, falls back to the music stream. The ring queue gets QUEUE_SIZE slots of FRAME_SIZE
     * bytes each.
     */
    public AudioPlayer(int uid, int media_type) {
        this.uid = uid;

        switch (media_type) {
            case 304:
                MediaLog.logVerbose(this, "Create AudioPlayer " + uid + " for voice call");
                mediaType = AudioManager.STREAM_VOICE_CALL;
                break;

            default:
                MediaLog.logDebugWithSource(this, "Unknow mode");
                mediaType = AudioManager.STREAM_MUSIC;
                break;
        }
        enable = true;
        audioQueue = new byte[QUEUE_SIZE][FRAME_SIZE];
        emptyAudio = new boolean[QUEUE_SIZE];
        oneFrame = new byte[FRAME_SIZE];
    }
    public int codec = -1;
    public int mPrefetch = 0;
    public int mCapacity = 0;
    public boolean enable = true;
    public boolean mSoundOn = false; /* 是否开始播放 */
    final Player mPlayer = new Player(this);
    IJitterBuffer jitterBuffer = null;
    /**
     * audioDataWritePos counts sample frames written to the track and is advanced by
     * YYPlayer.write. ReadTask subtracts the playback head from it to learn how much audio is
     * still queued in the track.
     */
    int audioDataWritePos = 0;
    int audioDataPlayPos = 0;
    /**
     * Set by YYPlayer.initBuffer during setupPlayer, and passed to the jitter buffer after that.
     */
    int minLeftBytesInBuffer = 0;
    private int nativePointer = 0;
    private byte[] result = new byte[10240];
    private byte[] mStereoData = new byte[20480]; // 单声道转双声道需要双倍空间
    boolean playing = false; /* 播放状态 */
    /**
     * Grows in ReadTask.writeEmptyData while not playing, and goes back to zero whenever a packet
     * decodes to a nonzero result.
     */
    int recoverCount = 0;
    private byte[] remaining = new byte[FRAME_SIZE];
    private int remainingLen = 0;
    /**
     * Guards audioQueue, emptyAudio, frontPosition and endPosition. callback and getNext change
     * them and ReadTask reads them.
     */
    Object queueLock = new Object();
    private static final int QUEUE_SIZE = 8;
    private byte[][] audioQueue = null;
    private boolean[] emptyAudio = null;
    /**
     * frontPosition is the next slot callback fills and endPosition the next slot getNext reads.
     * Both wrap modulo QUEUE_SIZE, and equal values mean the queue is empty.
     */
    int frontPosition = 0;
    int endPosition = 0;
    private byte[] oneFrame = null;
    /**
     * Zero-length array that getNext returns when it has no audio to give.
     */
    private byte[] emptyFrame = new byte[] {};
    int timeoutThreshold = 0;
    int fillTime = 0;
    int mEmptyFrameLength = 0;
    int frameBytes = 0;
    private long timeTAG = 0;
    private int mIndex = 0;
    private int totalPackageCount = 0;
    int missingPackageCount = 0;
    int normalPackageCount = 0;
    private int discardPackageCount = 0;
    int framePerPackage = 0;
    private long rtt = 0;
    private long rttWithJitterBuffer = 0;
    private int mediaType = 0;

    public volatile boolean running = false;
    private long timeGap = 0;
    private int remoteTimeTAG = 0;
    boolean voiceSplited = false;
    private long mActiveTimestamp = System.currentTimeMillis();
    private int mKeepPlayerAliveCount = 0;
    int uid;
    final ReadTask mReadTask = new ReadTask(this);
    /**
     * Monitor that ReadTask waits on while not playing; getNext and stop notify it.
     */
    final Object mEvent = new Object();
    final TimeoutTask mTimeout = new TimeoutTask(this);
    private MissingPacketHandlerJB mMissingPacketHandlerJB = new MissingPacketHandlerJB(this);
    RequestListener mReqMissingPacket = null;
    StateListener stateHandler;

    private WorkingThread mWorkingThread = null;
    int mWorkingThreadTid = 0;

    /* 静音检测 */
    int mMuteThresCount;
    int mVoiceThresCount;

    private native int SetVolLevel(int i);
    private native void setAPEnabled(boolean enable);
    final native void nativeDelete();
    final native void reset();
    final native void releaseAecmHandle(int uid);
    private native void createAecmHandle(int uid);
    private native boolean prepare(int type, int subtype, int sample, int channel, int bit, int param);
    native int decode(byte[] audio, int size);
    native int emptypack(int i);
    public static native void enableRecFile(boolean enable);
    /**
     * Takes size bytes of 16-bit PCM from result. While playing, they go straight to the track,
     * and the return is the buffered time in ms from Player.writeData, or -1 on a short write;
     * every other path returns 0.
     */
    private final int callback(final int size) {
        if (enable && mSoundOn && playing) {
            int inSize = 0;
            if (SdkConfig.getInstance().isFirstEnabled()) {
                // Each 2-byte sample is written twice, once per stereo channel, so 640 input bytes
                // become 1280 output bytes; mStereoData's doubled size leaves room for this.
                int i = 0;
                int j = 0;
                while (i < size) {
                    mStereoData[j++] = result[i];
                    mStereoData[j++] = result[i + 1];
                    mStereoData[j++] = result[i];
                    mStereoData[j++] = result[i + 1];
                    i += 2;
                }
                inSize = mPlayer.writeData(mStereoData, size * 2);
            } else {
                inSize = mPlayer.writeData(result, size);
            }

            return inSize;
        } else if (enable && mSoundOn) {
            // Not playing yet: the bytes are cut into FRAME_SIZE frames for getNext, and a tail
            // shorter than a frame is kept in remaining and put in front of the next call's data.
            // With size 1000 and nothing left over, one frame is queued and 360 bytes kept. On the
            // next 1000-byte call, those 360 plus 280 new bytes make one frame, 640 more make
            // another, and 80 are kept.
            int writePos = 0;
            int i = 0;
            while (i + FRAME_SIZE <= size) {
                int srcPos = 0;
                int destPos = 0;
                if (remainingLen != 0) {
                    System.arraycopy(remaining, srcPos, oneFrame, destPos, remainingLen);
                    srcPos = remainingLen;
                    remainingLen = 0;
                }
                System.arraycopy(result, i, oneFrame, srcPos, FRAME_SIZE - srcPos);
                i += FRAME_SIZE - srcPos;
                synchronized (queueLock) {
                    // After enough empty packages while paused, the slot is only flagged empty, so
                    // getNext returns emptyFrame for it.
                    if (recoverCount >= recoverCountThreshold) {
                        emptyAudio[frontPosition] = true;
                    } else {
                        emptyAudio[frontPosition] = false;
                        System.arraycopy(oneFrame, writePos, audioQueue[frontPosition], 0, FRAME_SIZE);
                    }
                    frontPosition = (frontPosition + 1) % QUEUE_SIZE;
                }
            }
            if (i != size) {
                remainingLen = size - i;
                System.arraycopy(result, i, remaining, 0, remainingLen);
            }
        } else if (!playing) {
            synchronized (queueLock) {
                emptyAudio[frontPosition] = true;
                frontPosition = (frontPosition + 1) % QUEUE_SIZE;
            }
        }
        return 0;
    }

    /**
     * Maps a codec id to native decoder parameters, and the boolean from prepare is not checked.
     * An id not listed leaves the decoder unprepared. Player.initAudio throws for ids it does not
     * list, 21 included, so setupPlayer then returns false.
     */
    private void prepareDecoder(int codec) {
        switch (codec) {
            case 0:
                prepare(0, 38, 8000, 1, 16, 8);
                MediaLog.logDebug(this, "Speex mode 8 decoder prepared");
                break;

            case 21:
                prepare(0, 20, 8000, 1, 16, 4);
                MediaLog.logDebug(this, "Speex mode 4 decoder prepared");
                break;

            case 23:
                prepare(0, 15, 8000, 1, 16, 2);
                MediaLog.logDebug(this, "Speex mode 2 decoder prepared");
                break;

            case 5:
                prepare(6, 38, 8000, 1, 16, 0);
                MediaLog.logDebug(this, "iLBC decoder prepared");
                break;

            case 7:
                prepare(7, 10, 16000, 1, 16, 1);
                MediaLog.logDebug(this, "iSAC decoder prepared");
                break;

            case 2:
                prepare(4, 0, 16000, 1, 16, 2);
                MediaLog.logDebug(this, "Silk voice higher decoder prepared");
                break;

            default:
                break;
        }
    }

    /**
     * Reads minLeftBytesInBuffer, which YYPlayer.initBuffer sets during Player.initAudio, so this
     * has to run after it, as setupPlayer does.
     */
    private void prepareJitterBuffer() {
        jitterBuffer = new DummyJitterBuffer(mCapacity, mPrefetch, minLeftBytesInBuffer, minLeftBytesInBuffer);
        jitterBuffer.setMissingPacketHandler(mMissingPacketHandlerJB);
    }

    /**
     * The latches make play wait until the new thread has recorded its tid and set its priority;
     * the thread counts doneSignal down only after startSignal is released here. If the wait is
     * interrupted, the exception is swallowed and play returns early.
     */
    private void startWorkingThread() {
        CountDownLatch startSignal = new CountDownLatch(1);
        CountDownLatch doneSignal = new CountDownLatch(1);
        mWorkingThread = new WorkingThread(this, startSignal, doneSignal);
        mWorkingThread.start();
        startSignal.countDown();
        try {
            doneSignal.await();
        } catch (Exception ex) {
            assert mWorkingThread != null;
        }
    }

    /**
     * Gives the next queued 640-byte frame. The returned array is the queue slot itself, and
     * callback refills it once frontPosition wraps round to it.
     */
    public byte[] getNext() {
        synchronized (queueLock) {
            if (playing) {
                // Currently the player is not set to use mixer to play. May wait indefinitely.
                MediaLog.logDebugWithSource(this,
                    "Currently the player is not set to use mixer to play. May wait indefinitely.");
            }
            // Pending count modulo QUEUE_SIZE: front 1 and end 6 give -5 + 8 = 3. At three or
            // fewer, the reader thread is woken to decode more.
            int length = frontPosition - endPosition;
            if (length < 0) {
                length += QUEUE_SIZE;
            }
            if (length <= 3) {
                synchronized (mEvent) {
                    mEvent.notify();
                }
            }
            // With nothing queued, endPosition stays put. A slot flagged empty is still consumed,
            // so the reader moves past it.
            if (length == 0) {
                return emptyFrame;
            } else if (emptyAudio[endPosition]) {
                endPosition = (endPosition + 1) % QUEUE_SIZE;
                return emptyFrame;
            } else {
                byte[] b = audioQueue[endPosition];
                endPosition = (endPosition + 1) % QUEUE_SIZE;
                return b;
            }
        }
    }

    /**
     * Returns the count since the previous call and zeroes it; getMissingPackage and
     * getDiscardPackage work the same way.
     */
    public final int getNormalPackage() {
        final int value = normalPackageCount;
        normalPackageCount = 0;
        return value;
    }

    public final int getMissingPackage() {
        final int value = missingPackageCount;
        missingPackageCount = 0;
        return value;
    }

    public final int getDiscardPackage() {
        final int value = discardPackageCount;
        discardPackageCount = 0;
        return value;
    }

    public final int getJitterLen() {
        return jitterBuffer != null ? jitterBuffer.size() : 0;
    }

    /**
     * setupPlayer must have succeeded first, because the thread's ReadTask calls jitterBuffer
     * without a null check.
     */
    public void play() {
        createAecmHandle(uid);
        running = true;
        startWorkingThread();
    }

    public void release() {
        MediaLog.logVerbose(this, "audio player Release");
    }

    public void setHandler(StateListener handler) {
        this.stateHandler = handler;
    }

    public void setIReqMissingPacket(RequestListener ireqmp) {
        mReqMissingPacket = ireqmp;
    }

    /**
     * The track is started or paused only when the state actually changes. Once the working
     * thread's tid is known, its priority is raised to -12 while playing and set back to the
     * default otherwise.
     */
    public void setPlaying(boolean play) {
        if (!playing && play)
            mPlayer.play();
        else if (playing && !play)
            mPlayer.pause();

        if (mWorkingThreadTid > 0) {
            int priority = play ? -12 : Process.THREAD_PRIORITY_DEFAULT;
            Process.setThreadPriority(mWorkingThreadTid, priority);
            MediaLog.logVerbose(this, "set priority of thread " + mWorkingThreadTid + " to " + priority);
        }

        playing = play;
        setAPEnabled(play);
    }

    /**
     * Accepts -10 to 10 inclusive; any other value returns false without touching the native
     * level.
     */
    public boolean setVolume(final int vol) {
        if (vol < -10 || vol > 10) {
            MediaLog.logDebugWithSource(this, "Vol level " + vol + " out of range (-10, 10)");
            return false;
        }
        SetVolLevel(vol);
        return true;
    }

    public void setupIndex(int i) {
        mIndex = i;
    }

    /**
     * Order matters: the decoder is prepared, then initAudio sets the per-codec timing fields and
     * minLeftBytesInBuffer, then the jitter buffer is built from them. Any RuntimeException, such
     * as an unknown codec or a zero frameNum with codec 2 and voiceSplited, returns false with no
     * jitter buffer built. On a later call initAudio returns at once because the track exists.
     */
    public boolean setupPlayer(int codec, int prefetch, int capacity, boolean voiceSplited, VadConfig config,
            int frameNum) {
        this.codec = codec;
        this.voiceSplited = voiceSplited;
        mPrefetch = prefetch;
        mCapacity = capacity;
        prepareDecoder(codec);
        try {
            mPlayer.initAudio(codec, mediaType, config, frameNum);
            prepareJitterBuffer();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only ends the read loop. The notify wakes ReadTask if it waits on mEvent; the working thread
     * then runs TimeoutTask to release the track and native state.
     */
    public void stop() {
        MediaLog.logVerbose(this, "audio player Stop");
        running = false;
        synchronized (mEvent) {
            mEvent.notify();
        }
    }

    /**
     * Any exception, including a null jitterBuffer before setupPlayer, is swallowed and the frame
     * is lost. Frames the buffer drops are added to both the per-player and the static discard
     * counts.
     */
    public void putData(VoiceFrame _frame) {
        try {
            int dropped = jitterBuffer.putFrame(_frame);
            StatJitterLen.set(jitterBuffer.size());
            discardPackageCount += dropped;
            StatDiscardNum.addAndGet(dropped);
        } catch (Exception e) {
        }
    }

    public void updateActiveTimestamp() {
        mActiveTimestamp = System.currentTimeMillis();
    }

    public long getActiveTimestamp() {
        return mActiveTimestamp;
    }

    /**
     * Voice activity thresholds in milliseconds: how long silence lasts before the player counts
     * the sender as muted, and how long voice lasts before it counts as speaking again.
     */
    public static class VadConfig {
        public int MuteThresMs;
        public int VoiceThresMs;
    }
}
