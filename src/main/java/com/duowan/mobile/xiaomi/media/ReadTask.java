/*
 * Runs the decode loop on the working thread until AudioPlayer.running is cleared. Each pass takes
 * one frame from the jitter buffer, feeds its payload to the native decoder or asks for empty
 * frames, and updates the play and loss statistics. It also drives a voice activity detector that
 * reports MUTE_ME and UNMUTE_ME to the state listener. While not playing, it sleeps on mEvent when
 * two or more frames wait in AudioPlayer's queue, so getNext paces decoding.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.SystemClock;
import com.duowan.mobile.player.RttTracker;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

final class ReadTask implements Runnable {
    final AudioPlayer audioPlayer;

    ReadTask(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        mEmptyVoiceRecvCount = 0;
        mNormalVoiceRecvCount = 0;
        mIsSpeaking = false;
    }

    private int mEmptyVoiceRecvCount;

    private int mNormalVoiceRecvCount;

    private boolean mIsSpeaking;

    /**
     * Hysteresis over runs of packages, where true means a package without voice. While speaking,
     * mMuteThresCount silent packages in a row fire MUTE_ME once; while not speaking,
     * mVoiceThresCount voiced packages in a row fire UNMUTE_ME. A package of the opposite kind
     * resets the run. The detector starts silent, so the first voiced run reports UNMUTE_ME.
     */
    private void vadDetectNoVoice(boolean current) {
        if (current) {
            mNormalVoiceRecvCount = 0;
            if (mIsSpeaking) {
                if (++mEmptyVoiceRecvCount >= audioPlayer.mMuteThresCount) {
                    mIsSpeaking = false;
                    if (audioPlayer.stateHandler != null)
                        audioPlayer.stateHandler.stateChange(audioPlayer.uid, AudioPlayer.MUTE_ME);
                }
            }
        } else {
            mEmptyVoiceRecvCount = 0;
            if (! mIsSpeaking) {
                if (++mNormalVoiceRecvCount >= audioPlayer.mVoiceThresCount) {
                    mIsSpeaking = true;
                    if (audioPlayer.stateHandler != null)
                        audioPlayer.stateHandler.stateChange(audioPlayer.uid, AudioPlayer.UNMUTE_ME);
                }
            }
        }
    }

    /**
     * Asks the native side for one package's worth of empty frames. While not playing,
     * recoverCount climbs by framePerPackage until it reaches the threshold, e.g. 4 then 8 with
     * threshold 5; after that, callback queues empty slots.
     */
    private void writeEmptyData() {
        audioPlayer.emptypack(audioPlayer.framePerPackage);
        if (!audioPlayer.playing && audioPlayer.recoverCount < AudioPlayer.recoverCountThreshold)
            audioPlayer.recoverCount += audioPlayer.framePerPackage;
    }

    @Override
    public void run() {
        while (audioPlayer.running) {
            if (!audioPlayer.playing) {
                int length = 0;
                synchronized (audioPlayer.queueLock) {
                    length = audioPlayer.frontPosition - audioPlayer.endPosition;
                    if (length < 0) {
                        // 8 is AudioPlayer's QUEUE_SIZE.
                        length += 8;
                    }
                }
                // Waits only when at least two frames are pending. getNext wakes this thread at
                // three or fewer, and stop wakes it so it can exit.
                if (length >= 2) {
                    synchronized (audioPlayer.mEvent) {
                        try {
                            audioPlayer.mEvent.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            // -1 means the track's fill level is unknown; when playing, it is the sample frames
            // written but not yet played.
            int buffered = -1;
            if (audioPlayer.playing) {
                int playPosition = audioPlayer.mPlayer.player.getPlaybackHeadPosition();
                buffered = audioPlayer.audioDataWritePos - playPosition;
                audioPlayer.audioDataPlayPos = playPosition;
            }
            IJitterBuffer.Data frame = audioPlayer.jitterBuffer.getFrame(buffered);
            // With these SdkConfig flags set, every frame is skipped and played as empty, and
            // counted as silence.
            if (SdkConfig.getInstance().isSecondOnlyEnabled() || SdkConfig.getInstance().isThirdEnabled()) {
                writeEmptyData();
                vadDetectNoVoice(true);
            } else if (frame.type == 1) {
                AudioPlayer.StatPlayNum.incrementAndGet();
                audioPlayer.mSoundOn = true;
                ++audioPlayer.normalPackageCount;
                vadDetectNoVoice(frame.value.silence);
                // Local time is truncated to int before being paired with the frame's timestamp as
                // an RTT sample.
                int localTimeTAG = (int) System.currentTimeMillis();
                RttTracker.instance.addSample(frame.value.timestamp, localTimeTAG);
                int decoded = audioPlayer.decode(frame.value.payload, frame.value.payload.length);
                // A zero result is covered with empty frames; any other result clears
                // recoverCount.
                if (decoded == 0)
                    writeEmptyData();
                else
                    audioPlayer.recoverCount = 0;
            } else if (frame.type == 3) {
                writeEmptyData();
                vadDetectNoVoice(true);
            } else if (frame.type == 2) {
                writeEmptyData();
                vadDetectNoVoice(true);
            } else if (frame.type == 0) {
                MediaLog.logDebug(this, "Get PJMEDIA_JB_MISSING_FRAME ");
                AudioPlayer.StatLossNum.incrementAndGet();
                ++audioPlayer.missingPackageCount;
                audioPlayer.mSoundOn = true;
                writeEmptyData();
                vadDetectNoVoice(true);
                audioPlayer.reset();
            } else if (frame.type == 4) {
                SystemClock.sleep(10);
            }
        }
        // Reached only after running is cleared, just before the working thread runs TimeoutTask.
        audioPlayer.releaseAecmHandle(audioPlayer.uid);
    }
}
