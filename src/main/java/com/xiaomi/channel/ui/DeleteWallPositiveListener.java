/*
 * Confirmation handler that starts a new DeleteWallTask; it keeps the confirm listener so the task
 * can reach the WallDetailActivity.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteWallPositiveListener implements DialogInterface.OnClickListener {

    final DeleteWallConfirmListener deleteWallListener;

    DeleteWallPositiveListener(DeleteWallConfirmListener deleteWallListener) {
        this.deleteWallListener = deleteWallListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        new DeleteWallTask(this).execute(new Void[0]);
    }
}
