/*
 * Asks the switcher's cache policy for the path under which the image's URL is cached. If a file
 * is there, it becomes the image's localPath; otherwise a download is posted to the switcher's
 * handler.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import java.io.File;

/**
 * Runs on the switcher's executor: a remote image already in the cache gets that file as its
 * local path; otherwise its download starts on the UI thread.
 */
class CheckFileExistsTask implements Runnable {
    final AnimatedImageViewSwitcher switcher;
    final AnimatedImageViewSwitcher.ImageInfo imageInfo;

    CheckFileExistsTask(AnimatedImageViewSwitcher switcher, AnimatedImageViewSwitcher.ImageInfo imageInfo) {
        this.switcher = switcher;
        this.imageInfo = imageInfo;
    }

    @Override
    public void run() {
        String cachePath = switcher.cachePolicy.getCachePath(switcher, imageInfo.getUrl());
        // isFile is false both for a missing path and for a folder.
        if (new File(cachePath).isFile()) {
            imageInfo.localPath = cachePath;
        } else {
            // downloadImage is posted to the handler rather than called, because this runs on the
            // executor and not on the handler's thread.
            switcher.handler.post(new Runnable() {
                @Override
                public void run() {
                    switcher.downloadImage(imageInfo);
                }
            });
        }
    }
}
