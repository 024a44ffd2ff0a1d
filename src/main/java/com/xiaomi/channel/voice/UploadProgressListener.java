package com.xiaomi.channel.voice;

import com.xiaomi.channel.common.network.ProgressListener;

/**
 * Progress callbacks given to uploadPreferInstant; each one does nothing.
 */
class UploadProgressListener implements ProgressListener{
    final VoiceUploadThread owner;

    UploadProgressListener(VoiceUploadThread abstractuploadthread) {
        owner = abstractuploadthread;
    }

    @Override
    public void onStart() {
        // nothing to do

    }

    @Override
    public void onProgress(long progress) {
        // nothing to do

    }

    @Override
    public void onComplete() {
        // nothing to do

    }

    @Override
    public void onError() {
        // nothing to do

    }
}
