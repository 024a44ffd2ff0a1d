package com.xiaomi.channel.openApp;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

/**
 * Moves the finished temp file into place and starts playback. It reads audioFile from the owner
 * when the download completes, so a later play call can change the target.
 */
class AudioDownloadCallback implements TransferListener {
    final int audioType;
    final File tempFile;
    final HandlerObserver callback;
    final AudioPlayer owner;

    AudioDownloadCallback(AudioPlayer owner, HandlerObserver call, File tmp, int streamType) {
        this.owner = owner;
        callback = call;
        tempFile = tmp;
        audioType = streamType;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long sizeTransfered, long sizeTotal) {
    }

    @Override
    public void onMessage(String msg) {
        tempFile.renameTo(owner.audioFile);
        // Playback starts only when nothing else is playing at that moment.
        if (!owner.player.isPlaying()) {
            owner.player.clearQueue();
            owner.player.addOrUpdateRequest(-1L, -1L, audioType,
                    owner.audioFile.toString(), null, callback, false);
            owner.player.playNext();
        }
    }

    @Override
    public void onComplete() {
        // Reports failure to the caller as event 0.
        callback.update(null, new AudioPlayEvent(0));
    }
}
