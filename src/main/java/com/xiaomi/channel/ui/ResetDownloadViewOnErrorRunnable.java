/*
 * Posted from onStart2 to undo the view changes made when the download began. It clears the row
 * tag so the view can be recycled, hides the progress label (4 is INVISIBLE) and shows the action
 * button (0 is VISIBLE).
 */
package com.xiaomi.channel.ui;

class ResetDownloadViewOnErrorRunnable implements Runnable {
    final DownloadListener listener;

    ResetDownloadViewOnErrorRunnable(DownloadListener listener) {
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
