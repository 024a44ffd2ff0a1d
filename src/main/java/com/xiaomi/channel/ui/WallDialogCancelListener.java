/*
 * Runs when the pull-to-refresh confirmation dialog is cancelled, for example with the back key.
 * It cancels the pull on the list view, then dismisses the activity's menuDialog if that dialog is
 * still showing.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallDialogCancelListener implements android.content.DialogInterface.OnCancelListener {

    final WallInterceptListener owner;

    WallDialogCancelListener(WallInterceptListener interceptListener) {
        owner = interceptListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.listView.cancelPull();
        if (owner.activity.menuDialog != null && owner.activity.menuDialog.isShowing()) {
            owner.activity.menuDialog.dismiss();
        }
    }
}
