/*
 * Handles the menu for an avatar other than the first. Item 0 opens the high-resolution viewer and
 * item 1 starts a SetDefaultAvatarTask. Items 2 and 3 take or pick a photo, and item 4 asks for
 * delete confirmation through the remove listeners. Any other index does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.HDAvatarViewActivity;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

class OtherAvatarDialogListener
  implements DialogInterface.OnClickListener
{
  final AvatarClickListener owner;

  OtherAvatarDialogListener(AvatarClickListener paramAvatarClickListener)
  {
    this.owner = paramAvatarClickListener;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    switch (paramInt)
    {
    default:
      return;
    case 0:
      Intent localIntent = new Intent(this.owner.activity, HDAvatarViewActivity.class);
      localIntent.putExtra("bed", this.owner.activity.buddyDetail);
      localIntent.putExtra("avatar_index", this.owner.activity.selectedPhotoIndex);
      this.owner.activity.startActivity(localIntent);
      return;
    case 1:
      // The index check makes set-default do nothing for index 0, the slot SetDefaultAvatarTask
      // moves the selection into.
      if (this.owner.activity.selectedPhotoIndex != 0)
        AsyncTaskUtils.executeTask(new SetDefaultAvatarTask(this.owner.activity), new Void[0]);
      return;
    case 2:
      StatisticUtils.recordEvent(this.owner.activity, 2219);
      this.owner.activity.takePhoto();
      return;
    case 3:
      StatisticUtils.recordEvent(this.owner.activity, 2220);
      this.owner.activity.pickPhoto();
      return;
    // Case 4 is empty and leaves the switch, so it reaches the confirmation dialog below. It is
    // the only path that gets there.
    case 4:
    }
    StatisticUtils.recordEvent(this.owner.activity, 2217);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.owner.activity);
    localBuilder.setMessage(ResourceIds.deleteAvatarMessage);
    localBuilder.setPositiveButton(ResourceIds.confirmText, new ConfirmRemoveListener(this));
    localBuilder.setNegativeButton(ResourceIds.cancelText, new CancelRemoveListener(this));
    localBuilder.create().show();
  }
}
