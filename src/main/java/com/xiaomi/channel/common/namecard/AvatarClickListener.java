/*
 * Opens an avatar action menu when one avatar slot on a name card is tapped. onClick records an
 * event, copies this slot's index into the activity's selectedPhotoIndex, and picks the option
 * list and dialog listener from where that index falls among buddyDetail's names. The dialog
 * listeners read selectedPhotoIndex back through the activity.
 */
package com.xiaomi.channel.common.namecard;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.CommonResources;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

public class AvatarClickListener
  implements View.OnClickListener
{
  final NameCardActivity activity;
  protected int avatarIndex;
  
  public AvatarClickListener(NameCardActivity paramNameCardActivity, int paramInt)
  {
    this.activity = paramNameCardActivity;
    this.avatarIndex = 0;
    this.avatarIndex = paramInt;
  }
  
  public void onClick(View paramView)
  {
    StatisticUtils.recordEvent(this.activity, 2216);
    this.activity.selectedPhotoIndex = this.avatarIndex;
    CommonUtils.assertTrue(this.activity.selectedPhotoIndex != -1);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    // With three names, index 3 or more is an empty slot and gets the new-avatar options. Index 0
    // gets the first-avatar options, and index 1 or 2 gets the other-avatar options.
    if (this.activity.selectedPhotoIndex >= this.activity.buddyDetail.getNames().size())
    {
      localBuilder.setItems(CommonResources.newAvatarOptions, new AvatarOptionListener(this));
    }
    else if (this.activity.selectedPhotoIndex == 0)
    {
      AvatarDialogListener localAvatarDialogListener = new AvatarDialogListener(this);
      if (this.activity.buddyDetail.getNames().size() == 1)
        localBuilder.setItems(CommonResources.onlyAvatarOptions, localAvatarDialogListener);
      else
        localBuilder.setItems(CommonResources.firstAvatarOptions, localAvatarDialogListener);
    }
    else
    {
      localBuilder.setItems(CommonResources.otherAvatarOptions, new OtherAvatarDialogListener(this));
    }
    localBuilder.show();
  }
}
