/*
 * Runs when the delete confirmation's positive button is pressed. It starts a new
 * BatchDeleteSmsTask, which reaches the activity through this listener's parent chain.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class BatchDeleteConfirmListener implements DialogInterface.OnClickListener {
    final BatchDeleteClickListener parent;

    BatchDeleteConfirmListener(BatchDeleteClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        new BatchDeleteSmsTask(this).execute(new Void[0]);
    }
}
