/*
 * Shows a short toast after a smiley package is unpacked, using the just-downloaded text when
 * SmileyUtils.sJustDownloaded is set and the download-complete text otherwise. The flag is read
 * when the runnable runs on the main thread, not when it was posted.
 */
package com.xiaomi.channel.common.smiley;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class DownloadToastRunnable implements Runnable {

    final DownloadListener owner;

    DownloadToastRunnable(DownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (SmileyUtils.sJustDownloaded) {
            Toast.makeText(owner.context, owner.context.getString(ResourceIds.smiley_just_downloaded),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.context, owner.context.getString(ResourceIds.smiley_download_complete),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
