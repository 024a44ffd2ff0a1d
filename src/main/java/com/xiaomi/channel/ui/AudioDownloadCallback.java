/*
 * Reacts to the download of one audio attachment for a ScaleableAudioPlayLayout and carries the
 * values needed to queue playback once the file arrives. When a message comes in, it either posts
 * a toast runnable in list mode or hands the request to the layout's player. On completion it
 * posts a reconnect toast if no network is available. Both toast paths cast the layout's context
 * to Activity, so the layout must be hosted in an Activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;

class AudioDownloadCallback implements TransferListener {
    final ScaleableAudioPlayLayout layout;
    final long timestamp;
    final String path;
    final HandlerObserver audioSource;
    final boolean autoPlay;
    
    AudioDownloadCallback(ScaleableAudioPlayLayout layout, long timestamp, String path, HandlerObserver audioSource, boolean autoPlay) {
        this.layout = layout;
        this.timestamp = timestamp;
        this.path = path;
        this.audioSource = audioSource;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onMessage(String accountName) {
        if (this.layout.inListMode) {
            ((Activity)this.layout.getContext()).runOnUiThread(new AudioDownloadedToastRunnable(this));
        } else if (!this.layout.audioPlayerController.isPlaying()) {
            // This is reached only when nothing is playing: the request is added or updated under
            // this timestamp and attachment id, then playNext starts it. While audio is already
            // playing outside list mode, the message is dropped.
            this.layout.audioPlayerController.addOrUpdateRequest(this.timestamp, this.layout.attachment.attachmentId, this.layout.audioType, accountName, this.path, this.audioSource, this.autoPlay);
            this.layout.audioPlayerController.playNext();
        }
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onComplete() {
        if (!CommonUtils.isNetworkAvailable(this.layout.getContext())) {
            ((Activity)this.layout.getContext()).runOnUiThread(new AudioReconnectToastRunnable(this));
        }
    }

    @Override
    public void onStart2() {
    }
}
