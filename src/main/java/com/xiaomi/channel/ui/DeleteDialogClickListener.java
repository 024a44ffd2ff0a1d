/*
 * Runs when OK is pressed in the delete confirmation, starting a DeleteSelectedThreadsTask that
 * gets this listener and the dialog, with no execute arguments.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    final DeleteConfirmClickListener clickListener;

    DeleteDialogClickListener(DeleteConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new DeleteSelectedThreadsTask(this, dialog)).execute(new Void[0]);
    }
}
