package com.xiaomi.channel.ui;

/**
 * Refreshes the app list on the thread that runs it.
 */
class NotifyDataChangedRunnable implements Runnable {
    final AppListAdapter adapter;

    NotifyDataChangedRunnable(AppListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.notifyDataSetChanged();
    }
}
