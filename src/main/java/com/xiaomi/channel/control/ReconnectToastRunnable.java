/*
 * Shows the reconnection toast using the context of the owning download callback's layout. That
 * callback posts it to the UI thread.
 */
package com.xiaomi.channel.control;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ReconnectToastRunnable implements Runnable {
    ReconnectToastRunnable(AudioDownloadCallback downloadCallback) {
        super();
        this.owner = downloadCallback;
    }

    public void run() {
        Toast.makeText(owner.layout.getContext(), R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
    }
    AudioDownloadCallback owner;
}
