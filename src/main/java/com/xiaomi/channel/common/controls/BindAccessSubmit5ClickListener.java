/*
 * Submits the typed text as type 5, an email verification that BindAccountTask runs without
 * changing the buddy's stored bindings.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessSubmit5ClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessSubmit5ClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.submitBind(this.activity.input.getText().toString(), 5);
  }
}
