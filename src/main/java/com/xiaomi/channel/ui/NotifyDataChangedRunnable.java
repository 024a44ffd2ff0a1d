package com.xiaomi.channel.ui;

/**
 * Reloads and refreshes the app list; it runs on the UI thread, which alone reads the list.
 */
class NotifyDataChangedRunnable implements Runnable {
    final AppListAdapter adapter;

    NotifyDataChangedRunnable(AppListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.reloadApps();
        this.adapter.notifyDataSetChanged();
    }
}
