/*
 * Shows a short toast once the pack has been unzipped, choosing the success or failure text from
 * SmileyUtils.sJustDownloaded.
 */
package com.xiaomi.channel.common.smiley;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class DownloadResultRunnable implements Runnable {

    final SmileyDownloadCallback owner;

    DownloadResultRunnable(SmileyDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // sJustDownloaded is set only when saveDownloadedCount succeeds after the unzip, so a
        // failed count reports failure even though the files were extracted.
        if (SmileyUtils.sJustDownloaded) {
            Toast.makeText(owner.context, owner.context.getString(ResourceIds.smiley_download_succeeded),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.context, owner.context.getString(ResourceIds.smiley_download_failed),
                    Toast.LENGTH_SHORT).show();
        }

    }

}
