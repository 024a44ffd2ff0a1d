/*
 * Positive button of the first-avatar delete confirmation. It starts a DeleteAvatarTask on the
 * name card activity, reached through the two owner links, then dismisses the dialog.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class ConfirmDeleteListener
  implements DialogInterface.OnClickListener
{
  final AvatarDialogListener owner;

  ConfirmDeleteListener(AvatarDialogListener paramAvatarDialogListener)
  {
    this.owner = paramAvatarDialogListener;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    AsyncTaskUtils.executeTask(new DeleteAvatarTask(this.owner.owner.activity), new Void[0]);
    paramDialogInterface.dismiss();
  }
}
