/*
 * Runs on the main thread to report a failed smiley download: shows a short toast, resets the
 * picker's status to NOT_DOWNLOADED and sets the owning listener's finished flag.
 */
package com.xiaomi.channel.common.smiley;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class DownloadFailedRunnable implements Runnable {
    final DownloadListener owner;

    DownloadFailedRunnable(DownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.picker.getContext(), ResourceIds.smiley_download_failed,
                Toast.LENGTH_SHORT).show();
        owner.picker.updateStatus(SmileyDownloadState.NOT_DOWNLOADED);
        owner.finished = true;
    }
}
