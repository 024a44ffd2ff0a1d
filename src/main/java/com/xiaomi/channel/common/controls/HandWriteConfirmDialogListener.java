/*
 * Confirmation handler for discarding handwriting: on the dialog button it switches the host
 * activity to mode 0 and clears the graffiti view.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class HandWriteConfirmDialogListener implements DialogInterface.OnClickListener {
  final HandWriteSaveClickListener parent;
  
  HandWriteConfirmDialogListener(HandWriteSaveClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    parent.hostActivity.setMode(0);
    parent.hostActivity.graffitiView.clear();
  }
}
