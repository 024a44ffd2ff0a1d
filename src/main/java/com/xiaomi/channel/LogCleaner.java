/*
 * Runnable that deletes numbered log files from the miliao/logs folder on external storage and
 * does nothing when the SD card is unavailable.
 */
package com.xiaomi.channel;

import android.os.Environment;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

class LogCleaner implements Runnable {

    final VersionManager manager;

    LogCleaner(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!CommonUtils.isSdCardUnavailable()) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/miliao/logs/");
            // Only a real directory is scanned; a missing folder, or a plain file at that path,
            // leaves nothing to delete.
            if (dir.isDirectory()) {
                File[] files = dir.listFiles(new LogFileFilter(this));
                for (File file : files) {
                    file.delete();
                }
            }

        }
    }
}
