/*
 * Listens to an audio download started by a sound play layout. When the transfer reports a file
 * path, the file is queued with the layout's attachment id and type and then started. Completion
 * without a network posts a reconnection toast to the UI thread. Start and progress events are
 * ignored.
 */
package com.xiaomi.channel.control;

import android.app.Activity;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.voice.PlaybackManager;

class AudioDownloadCallback implements TransferListener {

    final SoundPlayLayout layout;
    final PlaybackManager audioPlayer;
    final long position;
    final String path;
    final HandlerObserver playerCallback;
    final boolean playAfterDownload;
    
    AudioDownloadCallback(SoundPlayLayout layout, PlaybackManager audioPlayer, long position, String path, HandlerObserver playerCallback, boolean playAfterDownload) {
        super();
        this.layout = layout;
        this.audioPlayer = audioPlayer;
        this.position = position;
        this.path = path;
        this.playerCallback = playerCallback;
        this.playAfterDownload = playAfterDownload;
    }


    @Override
    public void onMessage(String filePath) {
        // If the player is already busy, the downloaded file is not queued at all.
        if(!audioPlayer.isPlaying()) {
            audioPlayer.addOrUpdateRequest(position, layout.attachment.attachmentId, layout.attachmentType, filePath, path, playerCallback, playAfterDownload); 
            audioPlayer.playNext();
        } 
        
    }
    @Override
    public void onComplete() {
         // The layout's context must be an Activity, because it is cast to reach runOnUiThread.
         if(!CommonUtils.isNetworkAvailable(layout.getContext())) {
            ((Activity)layout.getContext()).runOnUiThread(new ReconnectToastRunnable(this));
        }
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long current, long total) {
    }

}
