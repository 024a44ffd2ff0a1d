/*
 * Turns download events into one status-bar notification for an APK download started by
 * DownloadClickListener. Every callback uses the hash of the parent's URL as the notification id,
 * so each update replaces the previous one instead of adding another. The text left showing is
 * whichever of onMessage or onComplete fires last.
 */
package com.xiaomi.channel.common.utils;

import android.content.Intent;
import android.net.Uri;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

/**
 * Implements the interface TransferListener for showing the status of the task
 * of downloading APK.
 * 
 */
class ApkDownloadCallback implements TransferListener {

    final DownloadClickListener parent;
    final File file;

    /**
     * Instantiates a new download callback.
     * 
     * @param parent The listener that started the download.
     * @param file The file of the APK to be stored.
     */
    ApkDownloadCallback(DownloadClickListener parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long progress, long total) {
        // Multiplying before dividing keeps the integer percentage exact; for example 512 of 2048
        // bytes gives 51200 / 2048 = 25, where dividing first would give 0.
        int progressPercent = (int) ((progress * 100) / total);
        String content = parent.activity.getString(ResourceIds.download_progress, progressPercent);
        NotificationUtils.showNotification(new Intent(), parent.activity, null,
            parent.activity.getString(ResourceIds.downloading), content, false, false, 0, parent.url.hashCode());
    }

    @Override
    public void onMessage(String mesg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Giving the saved file's URI the package-archive MIME type makes this view intent target
        // an installer rather than a generic viewer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        NotificationUtils.showNotification(intent, parent.activity, null,
            parent.activity.getString(ResourceIds.download_complete),
            parent.activity.getString(ResourceIds.click_to_install), true,
                false, 0, parent.url.hashCode());
    }

    @Override
    public void onComplete() {
        NotificationUtils.showNotification(new Intent(), parent.activity, null,
            parent.activity.getString(ResourceIds.download_ended), null, false, false, 0,
                    parent.url.hashCode());
    }
}
