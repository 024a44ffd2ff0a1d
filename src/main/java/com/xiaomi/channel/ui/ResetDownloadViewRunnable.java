/*
 * Posted when a download completes to restore the row on the UI thread. It clears the tag, hides
 * the progress label (4 is INVISIBLE) and shows the action button again (0 is VISIBLE).
 */
package com.xiaomi.channel.ui;

class ResetDownloadViewRunnable implements Runnable {
    final DownloadListener listener;

    ResetDownloadViewRunnable(DownloadListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.parent.itemView.setTag(null);
        this.listener.parent.progressView.setVisibility(4);
        this.listener.parent.actionButton.setVisibility(0);
    }
}
