/*
 * Receives transfer events for one app download and posts the matching view update to the UI
 * thread. It reaches the row's views through the AppActionClickListener that started the task.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;

class DownloadListener implements TransferListener {
    final AppActionClickListener parent;

    DownloadListener(AppActionClickListener parent) {
        super();
        this.parent = parent;
    }

    /**
     * Completion restores the action button and hides the progress label; onStart2 posts a
     * runnable with the same body.
     */
    @Override
    public void onComplete() {
        ((Activity)this.parent.adapter.activity.context).runOnUiThread(new ResetDownloadViewRunnable(this));
    }

    @Override
    public void onMessage(String path) {
        MyLog.log("DOWN downloaded OK path = " + path);
        // Only incremental packages clear the row tag here; for full packages and any other type
        // the path is just logged.
        if("incr".equals(this.parent.app.packageType)) {
            ((Activity)this.parent.adapter.activity.context).runOnUiThread(new ClearItemTagRunnable(this));
            return;
        }

        if("full".equals(this.parent.app.packageType)) {
            return;
        }
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onStart2() {
        ((Activity)this.parent.adapter.activity.context).runOnUiThread(new ResetDownloadViewOnErrorRunnable(this));
    }
}
