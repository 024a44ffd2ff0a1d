package com.xiaomi.channel.openApp;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

/**
 * Moves the finished temp file into place and starts playback. It takes audioFile from the owner
 * when the download is set up, so a later play call does not change the target.
 */
class AudioDownloadCallback implements TransferListener {
    final int audioType;
    final File tempFile;
    final HandlerObserver callback;
    final AudioPlayer owner;
    private final File targetFile;

    AudioDownloadCallback(AudioPlayer owner, HandlerObserver call, File tmp, int streamType) {
        this.owner = owner;
        targetFile = owner.audioFile;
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
        tempFile.renameTo(targetFile);
        // Playback starts only when nothing else is playing at that moment.
        if (!owner.player.isPlaying()) {
            owner.player.clearQueue();
            owner.player.addOrUpdateRequest(-1L, -1L, audioType,
                    targetFile.toString(), null, callback, false);
            owner.player.playNext();
        }
    }

    @Override
    public void onComplete() {
        // Reports failure to the caller as event 0.
        callback.update(null, new AudioPlayEvent(0));
    }
}
