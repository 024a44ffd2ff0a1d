/*
 * Negative-button handler of the clear-cache dialog; it only dismisses the dialog, and the parent
 * reference is stored but never read.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ClearAvatarCacheDismissListener implements DialogInterface.OnClickListener {
  final ClearAvatarCacheClickListener parent;
  
  ClearAvatarCacheDismissListener(ClearAvatarCacheClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
