package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

/**
 * On confirm, runs the batch delete in the background.
 */
final class BatchDeleteConfirmListener implements DialogInterface.OnClickListener {

    final BatchDeleteClickListener parentListener;

    BatchDeleteConfirmListener(BatchDeleteClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        new BatchDeleteTask(this).execute();
    }

}
