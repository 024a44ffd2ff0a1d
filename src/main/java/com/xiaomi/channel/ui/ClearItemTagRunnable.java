/*
 * Clears, on the UI thread, the tag of the row view that started a download, so AppListAdapter may
 * recycle that view.
 */
package com.xiaomi.channel.ui;

class ClearItemTagRunnable implements Runnable {
    final DownloadListener listener;

    ClearItemTagRunnable(DownloadListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.parent.itemView.setTag(null);
    }
}
