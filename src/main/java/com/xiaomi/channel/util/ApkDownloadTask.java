/*
 * Downloads an upgrade package in the background and clears the checker's shared downloading flag
 * when the work ends. doInBackground builds a target file in the external cache directory and
 * hands the transfer to HttpRequestHelper with an UpgradeDownloadCallback. The callback reports
 * progress and the finish to the checker. onPostExecute then resets
 * XMChannelVersionChecker.isDownloading.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.xiaomi.channel.common.network.HttpRequestHelper;

import java.io.File;

class ApkDownloadTask extends AsyncTask<Void, Void, Void> {
    final Activity activity;
    final XMChannelVersionChecker checker;
    final String fileName;
    final String url;

    ApkDownloadTask(XMChannelVersionChecker checker, Activity activity, String fileName, String url) {
        this.checker = checker;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
    }

    protected Void downloadPackage(Void... params) {
        // The file name is taken as given, so a name that already exists in the cache directory
        // points at that same file.
        File tempFile = new File(MLCommonUtils.getExternalCacheDirectory(activity), fileName);
        // The callback gets this task so it can reach the checker, activity, url and fileName when
        // it reports the finish.
        HttpRequestHelper.downloadFileOnce(checker.context, "upgrade", url,
                tempFile, new UpgradeDownloadCallback(this), false, true);

        return null;
    }

    protected void onPackageDownloaded(Void result) {
        super.onPostExecute(result);
        // The static flag is reset on the UI thread after doInBackground returns, so it stays set
        // for the whole background call.
        XMChannelVersionChecker.isDownloading = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadPackage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPackageDownloaded(result);
    }
}
