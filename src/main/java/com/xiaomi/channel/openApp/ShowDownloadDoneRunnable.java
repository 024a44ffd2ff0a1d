/*
 * Posted to the UI thread by DownloadProgressListener.onMessage. It sets the tile title back to
 * the app name and hides the progress bar and shade. INVISIBLE keeps their layout space.
 */
package com.xiaomi.channel.openApp;

import android.view.View;

class ShowDownloadDoneRunnable implements Runnable {
    final DownloadProgressListener listener;

    ShowDownloadDoneRunnable(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.titleView.setText(listener.appInfo.appName);
        listener.progressBar.setVisibility(View.INVISIBLE);
        listener.shadeView.setVisibility(View.INVISIBLE);
    }
}
