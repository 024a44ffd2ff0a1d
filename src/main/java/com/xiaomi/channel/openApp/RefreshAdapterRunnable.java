package com.xiaomi.channel.openApp;

/**
 * Reloads and redraws the adapter; it must run on the UI thread.
 */
class RefreshAdapterRunnable implements Runnable {
    final OpenAppAdapter2 adapter;

    RefreshAdapterRunnable(OpenAppAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.loadItems();
        adapter.notifyTableChanged();
    }
}
