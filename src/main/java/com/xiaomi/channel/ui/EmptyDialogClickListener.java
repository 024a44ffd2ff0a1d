/*
 * Dialog button listener whose click does nothing beyond the dialog's own handling of the button.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class EmptyDialogClickListener
  implements DialogInterface.OnClickListener
{
  final InviteEmailFriendActivity activity;
  
  EmptyDialogClickListener(InviteEmailFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which) {}
}
