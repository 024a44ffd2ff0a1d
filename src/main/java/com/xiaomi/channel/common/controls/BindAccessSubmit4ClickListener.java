/*
 * Submits the typed text as type 4, a phone request that BindAccountTask runs without changing the
 * buddy's stored bindings.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessSubmit4ClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessSubmit4ClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.submitBind(this.activity.input.getText().toString(), 4);
  }
}
