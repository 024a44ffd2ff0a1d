/*
 * Deletes the file at the stored path when any button of the dialog is pressed. The boolean result
 * of File.delete is not checked.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileOnClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final String path;
  
  DeleteFileOnClickListener(ComposeMessageActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    (new File(this.path)).delete();
  }
}
