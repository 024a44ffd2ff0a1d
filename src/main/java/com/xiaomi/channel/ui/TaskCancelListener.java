/*
 * Cancels the given task when its dialog is cancelled. Passing true to cancel also interrupts the
 * task's thread if it is running.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final InputPhoneActivity activity;
  final AsyncTask task;
  
  TaskCancelListener(InputPhoneActivity activity, AsyncTask task)
  {
    this.activity = activity;
    this.task = task;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    this.task.cancel(true);
  }
}
