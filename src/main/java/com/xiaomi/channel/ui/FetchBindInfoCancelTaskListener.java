/*
 * Cancel listener for the bind-info fetch dialog: cancelling the dialog cancels its
 * FetchBindInfoTask.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Closes the task when its dialog is cancelled; passing true lets the running background work be
 * interrupted.
 */
class FetchBindInfoCancelTaskListener implements DialogInterface.OnCancelListener {
  final FetchBindInfoTask task;
  
  FetchBindInfoCancelTaskListener(FetchBindInfoTask task) {
    this.task = task;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    // AsyncTask then calls onCancelled instead of onPostExecute.
    task.cancel(true);
  }
}
