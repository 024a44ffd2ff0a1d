package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * A dialog button handler that does nothing beyond the default dismissal.
 */
class EmptyDialogClickListener
  implements DialogInterface.OnClickListener
{
  final InviteEmailFriendActivity activity;
  
  EmptyDialogClickListener(InviteEmailFriendActivity paramInviteEmailFriendActivity)
  {
    this.activity = paramInviteEmailFriendActivity;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
