/*
 * Positive button of the delete confirmation from the other-avatar menu. Like the first-avatar
 * version, it runs a DeleteAvatarTask, which removes the activity's selectedPhotoIndex, then
 * dismisses the dialog.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class ConfirmRemoveListener
  implements DialogInterface.OnClickListener
{
  final OtherAvatarDialogListener owner;

  ConfirmRemoveListener(OtherAvatarDialogListener paramOtherAvatarDialogListener)
  {
    this.owner = paramOtherAvatarDialogListener;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    AsyncTaskUtils.executeTask(new DeleteAvatarTask(this.owner.owner.activity), new Void[0]);
    paramDialogInterface.dismiss();
  }
}
