/*
 * AudioTrack subclass that adds every write, in sample frames, to AudioPlayer.audioDataWritePos.
 * ReadTask compares that count with the playback head to learn how much audio the track still
 * holds.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import com.duowan.mobile.xiaomi.utils.MediaLog;

final class YYPlayer extends AudioTrack {
    private int mFrameSize;
    final AudioPlayer audioPlayer;

    public YYPlayer(AudioPlayer audioPlayer, int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
            int bufferSizeInBytes, int mode) {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        this.audioPlayer = audioPlayer;
        MediaLog.logVerbose(this, "[YYPlayer]ctor. buffer size=" + bufferSizeInBytes);
        // Bytes per frame: channels × 2 for 16-bit PCM, e.g. 4 for stereo.
        if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            mFrameSize = getChannelCount() << 1;
        } else {
            mFrameSize = getChannelCount();
        }
    }

    /**
     * Fills the whole native buffer with zeros through the overridden write, so audioDataWritePos
     * includes this fill. minLeftBytesInBuffer is frameBytes × 2 / frame size, e.g. 640 × 2 / 2 =
     * 640 for mono.
     */
    public void initBuffer() {
        int count = getNativeFrameCount();
        byte[] data = new byte[count * mFrameSize];
        MediaLog.logDebug(this, "[audio-player]initial empty data=" + data.length);
        audioPlayer.minLeftBytesInBuffer = audioPlayer.frameBytes * 2 / mFrameSize;
        write(data, 0, data.length);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Counted before the write, using the requested size even if the track takes fewer bytes.
        audioPlayer.audioDataWritePos += sizeInBytes / mFrameSize;
        return super.write(audioData, offsetInBytes, sizeInBytes);
    }

}
