package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import java.io.File;

/**
 * Removes the file at path when this dialog button is pressed; the button index is ignored.
 */
class DeleteFileOnClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final String path;
  
  DeleteFileOnClickListener(ComposeMessageActivity activty, String param1String) {
    activity = activty;
    path = param1String;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    (new File(this.path)).delete();
  }
}
