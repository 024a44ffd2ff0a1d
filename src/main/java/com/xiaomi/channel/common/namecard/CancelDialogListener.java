/*
 * Negative button of the first-avatar delete confirmation. It only dismisses the dialog, and the
 * stored owner is not read here.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final AvatarDialogListener owner;

  CancelDialogListener(AvatarDialogListener paramAvatarDialogListener)
  {
    this.owner = paramAvatarDialogListener;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
