/*
 * Owns the AudioTrack, a YYPlayer, for one AudioPlayer. initAudio writes the codec's timing and
 * size values into AudioPlayer fields, builds and pre-fills the track, and leaves it paused unless
 * the player is already playing. writeData is the write path from AudioPlayer.callback and also
 * estimates how much audio is still buffered. play, pause and releasePlayer wrap the track and log
 * or print any exception.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.AudioPlayer.VadConfig;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

final class Player {
    final AudioPlayer audioPlayer;

    Player(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        minSize = 0;
        _bufferedPlaySamples = 0;
        _bufferedRecSamples = 0;
        _playPosition = 0;
    }

    private int minSize;
    private int _bufferedPlaySamples;
    private int _bufferedRecSamples;
    private int _playPosition;
    YYPlayer player;

    final void pause() {
        try {
            player.pause();
        } catch (Exception e) {
            MediaLog.logError(this, e);
        }
    }

    final void play() {
        try {
            if (player.getState() == AudioTrack.STATE_INITIALIZED)
                player.play();
        } catch (Exception e) {
            MediaLog.logError(this, e);
        }
    }

    final void releasePlayer() {
        try {
            player.flush();
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the estimated buffered time in ms, or -1 when the track takes fewer than len bytes.
     * Example: 480 samples buffered, writing 640 bytes adds 320, and the head moved 160 since the
     * last call, leaving 640 samples, so 640 × 1000 / 16000 = 40 ms.
     */
    final int writeData(byte[] audioData, int len) {
        int written = player.write(audioData, 0, len);
        if (written != len) {
            MediaLog.logErrorWithSource(this, "[audio-player] written error: " + written);
            return -1;
        }
        _bufferedPlaySamples += len >> 1;
        int playPos = player.getPlaybackHeadPosition();
        // A head position below the last one is treated as counting again from 0.
        if (playPos < _playPosition) {
            _playPosition = 0;
        }
        // The estimate is clamped at zero when the head has moved further than was counted.
        if (playPos - _playPosition > _bufferedPlaySamples)
            _bufferedPlaySamples = 0;
        else
            _bufferedPlaySamples -= playPos - _playPosition;
        _playPosition = playPos;
        return _bufferedPlaySamples * 1000 / player.getSampleRate();
    }

    /**
     * Runs only once: when a track already exists it returns without changing anything.
     */
    public void initAudio(int type, int mediaType, VadConfig vadConfig, int frameNum) {
        if (player != null)
            return;
        _bufferedPlaySamples = 0;
        _bufferedRecSamples = 0;
        _playPosition = 0;
        switch (type) {
            case 0: // speex8
                YYLogger.info("yy-media","InitAudio: speex mode 8, 16k");
                audioPlayer.fillTime = 70;
                audioPlayer.mEmptyFrameLength = 2560;
                audioPlayer.timeoutThreshold = 20 * 2000;
                audioPlayer.frameBytes = 640;
                audioPlayer.framePerPackage = 4;
                break;
            case 23: // speex2
                MediaLog.logVerbose(this, "Codec: SPEEX");
                audioPlayer.fillTime = 70;
                audioPlayer.mEmptyFrameLength = 1280;
                audioPlayer.timeoutThreshold = 20 * 2000;
                audioPlayer.frameBytes = 320;
                audioPlayer.framePerPackage = 4;
                break;
            case 7: // isac 16K
                MediaLog.logVerbose(this, "player.initAudio(codec=iSAC)");
                audioPlayer.fillTime = 50;
                audioPlayer.mEmptyFrameLength = 960;
                audioPlayer.timeoutThreshold = 20 * 2000;
                audioPlayer.frameBytes = 480;
                audioPlayer.framePerPackage = 2;
                break;
            case 5: // iLBC
                MediaLog.logVerbose(this, "player.initAudio(codec=iLBC)");
                audioPlayer.fillTime = 40;
                audioPlayer.mEmptyFrameLength = 1280;
                audioPlayer.timeoutThreshold = 20 * 2000;
                audioPlayer.frameBytes = 320;
                audioPlayer.framePerPackage = 4;
                break;
            case 2: // silk hd
                MediaLog.logVerbose(this, "player.initAudio(codec=silk)");
                audioPlayer.timeoutThreshold = 20 * 500;
                audioPlayer.frameBytes = 640;
                if (audioPlayer.voiceSplited) {
                    audioPlayer.fillTime = 38;
                    audioPlayer.mEmptyFrameLength = 1280;
                    audioPlayer.framePerPackage = frameNum;
                    MediaLog.logVerbose(this, "AudioPlayer-[SilkEx]frameNum=" + frameNum);
                } else {
                    audioPlayer.fillTime = 75;
                    audioPlayer.mEmptyFrameLength = 2560;
                    audioPlayer.framePerPackage = 4;
                }
                break;
            // Unknown codec ids throw, and setupPlayer turns that into false.
            default:
                MediaLog.logErrorWithSource(this, "Unknow codec: " + type);
                throw new RuntimeException();
        }

        // Thresholds become package counts. With 4 frames per package a package lasts 80 ms, so
        // MuteThresMs 800 gives 10. A framePerPackage of 0 divides by zero here.
        int packageDuration = audioPlayer.framePerPackage * 20;
        audioPlayer.mMuteThresCount = vadConfig.MuteThresMs / packageDuration;
        audioPlayer.mVoiceThresCount = vadConfig.VoiceThresMs / packageDuration;

        // First tries a fixed 3840-byte buffer. If construction throws, it retries with twice the
        // platform minimum, and a second failure is not caught here.
        minSize = 3840;
        int configuration = AudioFormat.CHANNEL_OUT_MONO;
        if (SdkConfig.getInstance().isFirstEnabled()) {
            YYLogger.info("yy-media","### use stereo channel for audio track.");
            configuration = AudioFormat.CHANNEL_OUT_STEREO;
        }
        try {
            player = new YYPlayer(audioPlayer, mediaType, AudioPlayer.PLAYER_SAMPLER_RATE,
                configuration, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            MediaLog.logErrorWithSource(this, "[YYPlayer]ctor failed,too large buffer:" + minSize + ":" + e);
            // try to use minimum buffer
            minSize = AudioTrack.getMinBufferSize(AudioPlayer.PLAYER_SAMPLER_RATE,
                configuration, AudioFormat.ENCODING_PCM_16BIT) * 2;
            player = new YYPlayer(audioPlayer, mediaType, AudioPlayer.PLAYER_SAMPLER_RATE,
                configuration, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
        }
        // initBuffer pre-fills the track and sets minLeftBytesInBuffer. The track is started, then
        // paused at once unless AudioPlayer is already playing, so a later setPlaying(true)
        // resumes it.
        player.initBuffer();
        player.play();
        if (!audioPlayer.playing)
            pause();
    }
}
