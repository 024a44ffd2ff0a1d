/*
 * OK-button handler of the pull-to-refresh confirmation dialog. It lets the intercepted pull go on
 * by calling finishAndRefresh on the owner's list view.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallDialogPositiveListener implements android.content.DialogInterface.OnClickListener {

    final WallInterceptListener owner;

    WallDialogPositiveListener(WallInterceptListener interceptListener) {
        owner = interceptListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listView.finishAndRefresh();
    }
}
