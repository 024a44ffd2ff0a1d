/*
 * Button handler that only asks the activity to show its submit dialog. It keeps no state beyond
 * the activity reference.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessNoArgAltClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessNoArgAltClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.showSubmitDialog();
  }
}
