/*
 * Positive-button handler for the clear-text confirmation dialog; it empties the recording
 * activity's input editor, reached through the listener that built the dialog.
 */
package com.xiaomi.channel.common.audio;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
  final ClearTextListener parent;
  ClearConfirmListener(ClearTextListener listener) {
    parent = listener;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    parent.activity.inputEditor.setText("");
  }
}
