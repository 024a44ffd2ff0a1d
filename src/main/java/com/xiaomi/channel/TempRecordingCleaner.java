/*
 * Serialized task that deletes leftover temporary recording files from a media directory and skips
 * all work when the SD card is unavailable.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.io.File;

class TempRecordingCleaner extends SerializedAsyncTask {

    final VersionManager manager;

    TempRecordingCleaner(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        if (!CommonUtils.isSdCardUnavailable()) {
            File tempDir = MediaTypes.getMediaDirectory(3);
            // The directory lookup may return null, so a null or non-directory path ends the task
            // without deleting anything.
            if ((tempDir != null) && tempDir.isDirectory()) {
                for (File file : tempDir.listFiles(new TempRecordingFilter(this))) {
                    file.delete();
                }
            }
        }
    }
}
