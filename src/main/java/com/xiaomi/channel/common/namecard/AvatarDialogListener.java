/*
 * Handles the option picked in the menu for the first avatar, acting on the activity reached
 * through the owning click listener. Item 0 opens the high-resolution viewer with the buddy detail
 * and the selected index. Item 1 takes a photo, item 2 picks one, and item 3 asks for delete
 * confirmation.
 */
package com.xiaomi.channel.common.namecard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.HDAvatarViewActivity;
import com.xiaomi.channel.common.utils.StatisticUtils;

class AvatarDialogListener
  implements DialogInterface.OnClickListener
{
  final AvatarClickListener owner;

  AvatarDialogListener(AvatarClickListener paramAvatarClickListener)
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
      StatisticUtils.recordEvent(this.owner.activity, 2219);
      this.owner.activity.takePhoto();
      return;
    case 2:
      StatisticUtils.recordEvent(this.owner.activity, 2220);
      this.owner.activity.pickPhoto();
      return;
    // Case 3 has no body, so it leaves the switch and reaches the confirmation dialog below. Every
    // unlisted index has already returned through default.
    case 3:
    }
    StatisticUtils.recordEvent(this.owner.activity, 2217);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.owner.activity);
    localBuilder.setMessage(ResourceIds.deleteAvatarMessage);
    localBuilder.setPositiveButton(ResourceIds.confirmText, new ConfirmDeleteListener(this));
    localBuilder.setNegativeButton(ResourceIds.cancelText, new CancelDialogListener(this));
    localBuilder.create().show();
  }
}
