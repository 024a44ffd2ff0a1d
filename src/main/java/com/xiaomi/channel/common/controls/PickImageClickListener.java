/*
 * Lets the user pick an image through a system chooser, started with request code 1. If
 * isIntentAvailable reports no handler for the pick intent, a toast is shown and nothing is
 * launched.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class PickImageClickListener
  implements View.OnClickListener
{
  final BackgroundSelectActivity activity;
  
  PickImageClickListener(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent("android.intent.action.PICK");
    localIntent.setType("image/*");
    if (CommonUtils.isIntentAvailable(this.activity, localIntent)) {
      this.activity.startActivityForResult(Intent.createChooser(localIntent, this.activity.getString(ResourceIds.pickImageTitle)), 1);
    } else {
      Toast.makeText(this.activity, ResourceIds.noImagePicker, Toast.LENGTH_SHORT).show();
    }
  }
}
