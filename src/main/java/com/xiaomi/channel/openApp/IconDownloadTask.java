/*
 * Downloads one app's icon URL into a temp file. Only when the download reports completion does it
 * rename the file to the real icon path and set OpenAppManager.iconsDownloaded; a failed download
 * leaves the target untouched.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;

import com.xiaomi.channel.common.network.HttpRequestHelper;

import java.io.File;

final class IconDownloadTask implements Runnable {
    final Context context;
    final OpenAppInfo app;
    final File tempFile;
    final File targetFile;

    IconDownloadTask(Context context, OpenAppInfo app, File tmp, File target) {
        this.context = context;
        this.app = app;
        this.tempFile = tmp;
        this.targetFile = target;
    }

    public void run() {
        // 下标1为下载结果，3表示下载完成
        if (HttpRequestHelper.downloadFileOnce(context, null, app.icon,
                tempFile, null, false, false)[1] == 3) {
            tempFile.renameTo(targetFile);
            OpenAppManager.iconsDownloaded = true;
        }
    }
}
