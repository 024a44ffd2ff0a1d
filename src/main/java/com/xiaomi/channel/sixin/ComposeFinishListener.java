package com.xiaomi.channel.sixin;

import android.view.View;

/**
 * Click handler that only closes the compose screen.
 */
class ComposeFinishListener
  implements View.OnClickListener
{
  final SixinComposeActivity composeActivity;
  
  ComposeFinishListener(SixinComposeActivity paramSixinComposeActivity)
  {
    this.composeActivity = paramSixinComposeActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.composeActivity.finish();
  }
}
