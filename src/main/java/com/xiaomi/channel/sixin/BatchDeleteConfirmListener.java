package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Starts the batch delete after the user confirms.
 */
class BatchDeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final BatchDeleteClickListener batchDeleteClickListener;
  
  BatchDeleteConfirmListener(BatchDeleteClickListener paramBatchDeleteClickListener)
  {
    this.batchDeleteClickListener = paramBatchDeleteClickListener;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The confirm dialog is passed along so the task can dismiss it when it finishes.
    AsyncTaskUtils.executeTask(new BatchDeleteTask(this, paramDialogInterface), new Void[0]);
  }
}
