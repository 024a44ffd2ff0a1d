/*
 * Runs on the UI thread after an audio download in list mode, resetting the layout's view and
 * showing a short toast with the layout's context.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class AudioDownloadedToastRunnable implements Runnable {
    final AudioDownloadCallback callback;

    AudioDownloadedToastRunnable(AudioDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.layout.resetView();
        Toast.makeText(this.callback.layout.getContext(), R.string.upgrade_pkg_downloaded_title, Toast.LENGTH_SHORT).show();
    }
}
