/*
 * Positive-button handler of the clear-cache dialog; it starts a new ClearAvatarCacheTask on the
 * FixAvatarsActivity held by the listener that built the dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.AvatarFixer;

class ClearAvatarCacheConfirmListener implements DialogInterface.OnClickListener {
  final ClearAvatarCacheClickListener parent;
  
  ClearAvatarCacheConfirmListener(ClearAvatarCacheClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    (new AvatarFixer.ClearAvatarCacheTask(this.parent.activity)).execute(new Void[0]);
  }
}
