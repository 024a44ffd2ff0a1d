/*
 * Dialog button listener that downloads the URL into the given path. It shows a toast, runs a
 * DownloadMiliaoTask, and passes progress to ApkDownloadCallback, which reads url and activity
 * back from this listener for its notifications.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

import java.io.File;

/**
 * Click listener for downloading the file given by the URL.
 * 
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    final String url;
    final String path;
    final Activity activity;

    /**
     * Instantiates a new listener.
     * 
     * @param url
     *            The URL for downloading the file.
     * @param path
     *            The file path to save the content.
     * @param activity
     *            The activity used for the toast and the download.
     */
    DownloadClickListener(String url, String path, Activity activity) {
        this.url = url;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the URL or the path is empty the click does nothing: no toast, no task and no
        // notification.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            Toast.makeText(activity, ResourceIds.download_started, Toast.LENGTH_SHORT).show();
            File file = new File(path);
            // The task and the callback get the same File, so the install intent built on
            // completion points at the file that was written.
            DownloadMiliaoTask task = new DownloadMiliaoTask(activity, url, file,
                    new ApkDownloadCallback(this, file));
            task.execute();
        }
    }
}
