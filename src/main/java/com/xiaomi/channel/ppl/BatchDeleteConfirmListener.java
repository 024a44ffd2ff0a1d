/*
 * Starts a new BatchDeleteTask when the dialog button is clicked, whichever button it is. It
 * passes itself so the task can reach the activity through the parent listener.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

final class BatchDeleteConfirmListener implements DialogInterface.OnClickListener {

    final BatchDeleteClickListener parentListener;

    BatchDeleteConfirmListener(BatchDeleteClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        new BatchDeleteTask(this).execute();
    }

}
