/*
 * Tears one player down on the working thread after ReadTask's loop ends: releases the track,
 * resets the jitter buffer, frees native state, then reports REMOVE_ME for this uid to the state
 * listener.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

final class TimeoutTask implements Runnable {
    final AudioPlayer audioPlayer;

    TimeoutTask(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void run() {
        MediaLog.logVerbose(this, "release player:" + audioPlayer.uid);
        if (audioPlayer.mPlayer != null)
            audioPlayer.mPlayer.releasePlayer();
        audioPlayer.jitterBuffer.reset();
        audioPlayer.nativeDelete();
        if (audioPlayer.stateHandler != null)
            audioPlayer.stateHandler.stateChange(audioPlayer.uid, AudioPlayer.REMOVE_ME);
    }
}
