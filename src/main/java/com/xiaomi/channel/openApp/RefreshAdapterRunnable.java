/*
 * Reloads the adapter's items and then tells the table it changed, in that order, so the redraw
 * sees the reloaded items.
 */
package com.xiaomi.channel.openApp;

class RefreshAdapterRunnable implements Runnable {
    final MiWorldOpenAppAdapter adapter;

    RefreshAdapterRunnable(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.loadItems();
        adapter.notifyTableChanged();
    }
}
