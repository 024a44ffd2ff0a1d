/*
 * Posted by DownloadCallback.onComplete; on the UI thread it sets the cell title to the paused
 * text.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel_mface.R;

class PausedStatusRunnable implements Runnable {
    final DownloadCallback holder;

    PausedStatusRunnable(DownloadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.titleView.setText(R.string.app_paused);
    }
}
