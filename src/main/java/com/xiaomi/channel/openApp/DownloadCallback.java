/*
 * Receives transfer events for one grid cell's download and mirrors them in that cell's views.
 * Progress goes straight to the bar. onMessage posts InstallFinishRunnable to the UI thread and
 * onComplete posts PausedStatusRunnable; both runnables read this object's fields.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.network.TransferListener;

class DownloadCallback implements TransferListener {
    final OpenAppAdapter adapter;
    final ProgressBar progressBar;
    final TextView titleView;
    final OpenAppInfo appInfo;
    final View shadeView;

    DownloadCallback(OpenAppAdapter adp, ProgressBar bar, TextView text, OpenAppInfo info,
            View view) {
        adapter = adp;
        progressBar = bar;
        titleView = text;
        appInfo = info;
        shadeView = view;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long downloaded, long total) {
        // Scales to 90 rather than 100. For example, 50 of 200 bytes gives 22 after the cast, and
        // a full download gives 90.
        progressBar.setProgress((int) (downloaded * 90.0 / total));
    }

    @Override
    public void onMessage(String message) {
        ((Activity) adapter.owner.context).runOnUiThread(new InstallFinishRunnable(this));
    }

    @Override
    public void onComplete() {
        ((Activity) adapter.owner.context).runOnUiThread(new PausedStatusRunnable(this));
    }
}
