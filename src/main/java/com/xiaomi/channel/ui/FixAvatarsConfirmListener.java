/*
 * Positive-button handler of the optimize-avatars dialog; it starts a new
 * AvatarFixer.FixAvatarsTask on the parent's activity with both boolean arguments false.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.AvatarFixer;

class FixAvatarsConfirmListener implements DialogInterface.OnClickListener {
  final FixAvatarsClickListener parent;
  
  FixAvatarsConfirmListener(FixAvatarsClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    (new AvatarFixer.FixAvatarsTask(this.parent.activity, false, false)).execute(new Void[0]);
  }
}
