package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the progress dialog cancels the task with interruption allowed.
 */
class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final InputPhoneActivity activity;
  final AsyncTask task;
  
  TaskCancelListener(InputPhoneActivity paramInputPhoneActivity, AsyncTask paramAsyncTask)
  {
    this.activity = paramInputPhoneActivity;
    this.task = paramAsyncTask;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.task.cancel(true);
  }
}
