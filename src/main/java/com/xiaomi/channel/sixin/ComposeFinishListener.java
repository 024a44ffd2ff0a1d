/*
 * Closes the compose screen by finishing the SixinComposeActivity it holds when clicked.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

class ComposeFinishListener
  implements View.OnClickListener
{
  final SixinComposeActivity composeActivity;
  
  ComposeFinishListener(SixinComposeActivity activity)
  {
    this.composeActivity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    this.composeActivity.finish();
  }
}
