/*
 * Applies one progress report to the download views on the UI thread, scaling the downloaded bytes
 * against the fixed expected zip size onto the 0 to 90 range of the bar.
 */
package com.xiaomi.channel.common.smiley;

import com.xiaomi.channel.common.ResourceIds;

class DownloadProgressRunnable implements Runnable {

    final SmileyDownloadCallback owner;

    final long progress;

    DownloadProgressRunnable(SmileyDownloadCallback owner, long progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Negative values are ignored, and at or past ZIP_SIZE_BYTES the bar is pinned at 90 and
        // the label is left unchanged. Example: 587362 bytes give 587362 * 90 / 1174724 = 45 on
        // the bar, and the label is formatted with 573 (bytes / 1024) and EMOJI_COUNT.
        if (progress >= 0) {
            if (progress >= SmileyUtils.ZIP_SIZE_BYTES) {
                owner.progressBar.setProgress((int) (90));
            } else {
                owner.progressBar.setProgress((int) (progress * 90 / SmileyUtils.ZIP_SIZE_BYTES));
                owner.sizeText.setText(owner.context.getString(ResourceIds.smiley_download_progress, progress
                        / 1024L, SmileyUtils.EMOJI_COUNT));
            }
        }
    }

}
