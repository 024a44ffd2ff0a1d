/*
 * Transfer listener for the icon download started by DownloadFileTask. Only onMessage has code: it
 * notifies AdvertisementManager's listeners with false. The completion, progress and start
 * callbacks are empty.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.sync.AdvertisementManager;

class DownloadCallback implements TransferListener {

    final DownloadFileTask task;

    DownloadCallback(DownloadFileTask downloadFileTask) {
        task = downloadFileTask;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onMessage(String s) {
        AdvertisementManager.getInstance().notifyListeners(false);
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onStart2() {
    }

}
