/*
 * Dismisses the dialog passed at construction whenever the view this listener is set on is
 * clicked.
 */
package com.xiaomi.channel.ui;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final Dialog dialog;
  
  DismissDialogClickListener(MessageListItem listItem, Dialog dialog) {
    this.listItem = listItem;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
