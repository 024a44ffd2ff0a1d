/*
 * Downloads an advertisement's icon URL into a given file off the UI thread. doInBackground casts
 * its raw arguments and calls downloadFile, which calls HttpRequestHelper.downloadFileOnce with a
 * DownloadCallback. The result is always null and no onPostExecute is defined.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.sync.Advertisement;

import java.io.File;

class DownloadFileTask extends AsyncTask {

    final private ConversationListActivity activity;
    final private Advertisement item;
    final private File file;

    DownloadFileTask(ConversationListActivity activity,
                     Advertisement advertisementParam,
                     File fileParam) {
        this.activity = activity;
        this.item = advertisementParam;
        this.file = fileParam;
    }

    protected Void downloadFile(Void... avoid) {
        HttpRequestHelper.downloadFileOnce(activity.mContext,
                null, item.icon, file,
                new DownloadCallback(this),
                false, false);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] p) {
        return downloadFile((Void[]) p);
    }
}
