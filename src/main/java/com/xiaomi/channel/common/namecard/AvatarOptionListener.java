/*
 * Handles the menu for an empty avatar slot. Item 0 records an event and takes a photo, item 1
 * falls out of its empty case and picks a photo, and any other index does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.StatisticUtils;

class AvatarOptionListener
  implements DialogInterface.OnClickListener
{
  final AvatarClickListener owner;

  AvatarOptionListener(AvatarClickListener paramAvatarClickListener)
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
      StatisticUtils.recordEvent(this.owner.activity, 2221);
      this.owner.activity.takePhoto();
      return;
    case 1:
    }
    StatisticUtils.recordEvent(this.owner.activity, 2222);
    this.owner.activity.pickPhoto();
  }
}
