/*
 * Confirms a batch delete by starting a BatchDeleteTask through AsyncTaskUtils.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class BatchDeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final BatchDeleteClickListener batchDeleteClickListener;
  
  BatchDeleteConfirmListener(BatchDeleteClickListener batchDeleteClickListener)
  {
    this.batchDeleteClickListener = batchDeleteClickListener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The confirm dialog is passed on so the task can dismiss it once the reply arrives.
    AsyncTaskUtils.executeTask(new BatchDeleteTask(this, dialog), new Void[0]);
  }
}
