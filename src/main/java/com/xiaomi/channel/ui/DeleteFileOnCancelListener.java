/*
 * Deletes the file at the stored path when the dialog is cancelled. File.delete signals failure by
 * returning false, and that result is not checked.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileOnCancelListener implements DialogInterface.OnCancelListener {
  final ComposeMessageActivity activity;
  
  final String path;
  
  DeleteFileOnCancelListener(ComposeMessageActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    (new File(this.path)).delete();
  }
}
