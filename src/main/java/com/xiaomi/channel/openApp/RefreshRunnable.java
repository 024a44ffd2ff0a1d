/*
 * Rebuilds the dialog's items and then notifies its adapter, in that order, so the grid redraws
 * from the new list.
 */
package com.xiaomi.channel.openApp;

class RefreshRunnable implements Runnable {
    final OpenAppDialog dialog;

    RefreshRunnable(OpenAppDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void run() {
        dialog.refreshItems();
        dialog.adapter.notifyDataSetChanged();
    }
}
