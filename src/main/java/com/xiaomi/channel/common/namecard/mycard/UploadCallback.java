/*
 * Progress listener for the card upload that deletes the saved local card file when the upload
 * starts and again when it completes; errors and progress are ignored.
 */
package com.xiaomi.channel.common.namecard.mycard;

import com.xiaomi.channel.common.network.ProgressListener;

import java.io.File;

class UploadCallback implements ProgressListener {
    final ShareNameCardTask task;
    final File file;
    UploadCallback(ShareNameCardTask task, File file) {
        super();
        this.task = task;
        this.file = file;
    }
    @Override
    public void onStart() {
        file.delete();
    }
    @Override
    public void onError() {
    }
    @Override
    public void onProgress(long num) {
    }
    @Override
    public void onComplete() {
        file.delete();
    }
}
