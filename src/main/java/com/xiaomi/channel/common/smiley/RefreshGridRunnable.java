/*
 * Refreshes the smiley grid's SmileyGridAdapter and then the picker's status after a package is
 * unpacked, but only if the panel is still showing when the runnable runs, not just when it was
 * posted.
 */
package com.xiaomi.channel.common.smiley;

import android.widget.GridView;

import com.xiaomi.channel.common.IdRes;

class RefreshGridRunnable implements Runnable {
    final DownloadListener owner;

    RefreshGridRunnable(DownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.panel.isPanelShowing()) {
            ((SmileyGridAdapter)((GridView) owner.panel.getView().findViewById(
                    IdRes.smiley_grid)).getAdapter()).refresh();
            owner.picker.refreshStatusLater();
        }
    }
}
