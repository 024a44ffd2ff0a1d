/*
 * Posted to the UI thread by DownloadProgressListener.onComplete. It shows a short toast asking
 * the user to check the network, then sets the tile title to the paused text.
 */
package com.xiaomi.channel.openApp;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ShowDownloadErrorRunnable implements Runnable {
    final DownloadProgressListener listener;

    ShowDownloadErrorRunnable(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.adapter.activity, R.string.app_download_error_check_network,
                Toast.LENGTH_SHORT).show();
        listener.titleView.setText(R.string.app_paused);
    }
}
