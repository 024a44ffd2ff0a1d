/*
 * Cancel-button handler of the pull-to-refresh confirmation dialog. It cancels the pending pull on
 * the list view that the intercept listener holds.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallDialogNegativeListener implements android.content.DialogInterface.OnClickListener {

    final WallInterceptListener owner;

    WallDialogNegativeListener(WallInterceptListener interceptListener) {
        owner = interceptListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listView.cancelPull();
    }
}
