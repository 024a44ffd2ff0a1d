/*
 * Submits the text typed in the activity's input field as type 0, which BindAccountTask sends as a
 * phone request and stores as an unconfirmed "PH" entry.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessSubmit0ClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessSubmit0ClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.submitBind(this.activity.input.getText().toString(), 0);
  }
}
