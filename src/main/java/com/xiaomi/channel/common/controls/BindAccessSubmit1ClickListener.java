/*
 * Submits the text typed in the activity's input field as type 1, which BindAccountTask sends for
 * email verification and stores as an unconfirmed "EM" entry.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BindAccessSubmit1ClickListener
  implements View.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessSubmit1ClickListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.submitBind(this.activity.input.getText().toString(), 1);
  }
}
