/*
 * Runs on the UI thread when a download completes while the network is unavailable, resetting the
 * layout's view and showing a short reconnection toast.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class AudioReconnectToastRunnable implements Runnable {
    final AudioDownloadCallback callback;

    AudioReconnectToastRunnable(AudioDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.layout.resetView();
        Toast.makeText(this.callback.layout.getContext(), R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
    }
}
