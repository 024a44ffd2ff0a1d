package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * The confirm button starts the background delete and passes the dialog along so it can be
 * dismissed later.
 */
class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    final DeleteConfirmClickListener clickListener;

    DeleteDialogClickListener(DeleteConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        (new DeleteSelectedThreadsTask(this, dialoginterface)).execute(new Void[0]);
    }
}
