/*
 * Connects download events from the network layer to one app tile. Progress updates the bar
 * directly. The two other events post UI changes to the activity's main thread through runnables
 * that read this listener's views and app info.
 */
package com.xiaomi.channel.openApp;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.network.TransferListener;

class DownloadProgressListener implements TransferListener {
    final MiWorldOpenAppAdapter adapter;
    final ProgressBar progressBar;
    final TextView titleView;
    final OpenAppInfo appInfo;
    final View shadeView;

    DownloadProgressListener(
            MiWorldOpenAppAdapter adapter, ProgressBar progressBar, TextView titleView,
            OpenAppInfo appInfo, View shadeView) {
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.appInfo = appInfo;
        this.shadeView = shadeView;
    }


    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long current, long total) {
        // Scales progress to at most 90. For example, 50 of 200 bytes gives 50 * 90.0 / 200 =
        // 22.5, which is cut to 22.
        progressBar.setProgress((int) ((current * 90.0) / total));
    }

    @Override
    public void onMessage(String msg) {
        // Posts the runnable that puts back the app name and hides the bar and shade.
        adapter.activity.runOnUiThread(new ShowDownloadDoneRunnable(this));
    }

    @Override
    public void onComplete() {
        // Posts the runnable that shows the network error toast and sets the paused title.
        adapter.activity.runOnUiThread(new ShowDownloadErrorRunnable(this));
    }
}
