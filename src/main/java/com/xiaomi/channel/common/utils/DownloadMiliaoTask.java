/*
 * Runs one HttpRequestHelper.downloadFileOnce call off the UI thread, saving the resource at url
 * into targetFile and handing the TransferListener to the helper.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

public class DownloadMiliaoTask extends AsyncTask<Void, Void, Void> {
    private TransferListener request;
    private String url;
    private File targetFile;
    private Context context;

    public DownloadMiliaoTask(Context context, String url, File tempApk, TransferListener request) {
        this.context = context;
        this.url = url;
        this.request = request;
        this.targetFile = tempApk;
    }

    /**
     * The url goes in twice and both flags are false. The task returns null and overrides no
     * completion callback, so the caller learns the outcome through the listener or the target
     * file, not from this task.
     */
    protected Void downloadInBackground(Void... params) {
        HttpRequestHelper.downloadFileOnce(this.context, this.url, this.url, this.targetFile, 
            this.request, false, 
            false);

        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return this.downloadInBackground(args);
    }
}
