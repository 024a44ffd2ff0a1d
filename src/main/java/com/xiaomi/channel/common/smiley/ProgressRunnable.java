/*
 * Turns a byte count into a picker progress value on the UI thread, scaled linearly up to 90:
 * 587362 bytes gives 587362 * 90 / 1174724 = 45, and any count at or above 1174724 gives 90.
 * Negative counts are ignored.
 */
package com.xiaomi.channel.common.smiley;

class ProgressRunnable implements Runnable {
    final DownloadListener owner;
    final long bytesRead;

    ProgressRunnable(DownloadListener owner, long bytesRead) {
        this.owner = owner;
        this.bytesRead = bytesRead;
    }

    @Override
    public void run() {
        if (bytesRead >= 0) {
            if (bytesRead >= 1174724) {
                owner.picker.showProgress(90);
            } else {
                owner.picker.showProgress((int) (bytesRead * 90 / 1174724));
            }
        }
    }
}
