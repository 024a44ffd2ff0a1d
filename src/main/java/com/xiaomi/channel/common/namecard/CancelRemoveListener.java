/*
 * Negative button of the delete confirmation opened from the other-avatar menu. It just dismisses
 * the dialog and never reads the stored owner.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

class CancelRemoveListener
  implements DialogInterface.OnClickListener
{
  final OtherAvatarDialogListener owner;

  CancelRemoveListener(OtherAvatarDialogListener paramOtherAvatarDialogListener)
  {
    this.owner = paramOtherAvatarDialogListener;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
