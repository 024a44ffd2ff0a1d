/*
 * Acts as the TransferListener for one image download. Both outcomes update the switcher's shared
 * loadingUrls set through switcher.handler, so that set is only changed on the handler's thread.
 * onComplete also sets the ImageInfo's localPath there. onStart2 and onProgress do nothing.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

/**
 * Moves a finished download from its temporary file to the cache path and makes that the image's
 * local path; a failed download is forgotten so that it can be tried again.
 */
class ImageDownloadCallback implements TransferListener {
    final AnimatedImageViewSwitcher switcher;
    final String tmpFilePath;
    final AnimatedImageViewSwitcher.ImageInfo imageInfo;
    final String cachePath;

    ImageDownloadCallback(AnimatedImageViewSwitcher switcher, String tmpFilePath,
            AnimatedImageViewSwitcher.ImageInfo imageInfo, String cachePath) {
        this.switcher = switcher;
        this.tmpFilePath = tmpFilePath;
        this.imageInfo = imageInfo;
        this.cachePath = cachePath;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long processedSize, long currentPosition) {
    }

    /**
     * Called with an error message when the download fails.
     */
    @Override
    public void onMessage(String msg) {
        // The partial temporary file is removed at once, so a retry starts with an empty file.
        new File(tmpFilePath).delete();
        switcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // Once the URL leaves loadingUrls, the image can be requested and downloaded
                // again.
                switcher.loadingUrls.remove(imageInfo.getUrl());
            }
        });
    }

    @Override
    public void onComplete() {
        // The rename is done on the calling thread, and only its result is carried into the posted
        // Runnable. If the rename fails, localPath keeps its old value, but the URL is still
        // removed, so a later request downloads the image again.
        final boolean moved = new File(tmpFilePath).renameTo(new File(cachePath));
        switcher.handler.post(new Runnable() {
            @Override
            public void run() {
                if (moved) {
                    imageInfo.localPath = cachePath;
                }
                switcher.loadingUrls.remove(imageInfo.getUrl());
            }
        });
    }
}
