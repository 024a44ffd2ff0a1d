/*
 * Dialog click handler that closes the dialog and starts a RelationshipTask, passing it this
 * listener so the task can read the stored activity, message, url and forceRefresh fields.
 */
package com.xiaomi.channel.common.network;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

  final Activity activity;
  final String message;
  final String url;
  final boolean forceRefresh;

  ConfirmDialogListener(final Activity activity, final String message, final String url,
      final boolean forceRefresh) {
    this.activity = activity;
    this.message = message;
    this.url = url;
    this.forceRefresh = forceRefresh;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    new RelationshipTask(this).execute();
  }
}
