/*
 * Negative-button handler of the optimize-avatars dialog; it only dismisses the dialog and never
 * reads the parent.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class FixAvatarsDismissListener implements DialogInterface.OnClickListener {
  final FixAvatarsClickListener parent;
  
  FixAvatarsDismissListener(FixAvatarsClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
