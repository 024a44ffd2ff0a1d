/*
 * OK-button handler for the bind result dialog: it closes the bind activity after success and does
 * nothing after failure, so the user stays on the form.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class BindResultDialogListener
  implements DialogInterface.OnClickListener
{
  final BindAccountTask task;
  final Boolean success;
  
  BindResultDialogListener(BindAccountTask paramBindAccountTask, Boolean paramBoolean)
  {
    this.task = paramBindAccountTask;
    this.success = paramBoolean;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (this.success.booleanValue()) {
      this.task.activity.finish();
    }
  }
}
