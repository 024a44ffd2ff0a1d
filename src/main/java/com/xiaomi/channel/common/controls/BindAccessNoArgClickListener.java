/*
 * Button handler that only asks the activity to show its submit dialog. It holds nothing but the
 * activity reference.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessNoArgClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessNoArgClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.showSubmitDialog();
  }
}
