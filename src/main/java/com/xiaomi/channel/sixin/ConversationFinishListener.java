package com.xiaomi.channel.sixin;

import android.view.View;

/**
 * Click handler that only closes the conversation screen.
 */
class ConversationFinishListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  ConversationFinishListener(SixinConversationActivity paramSixinConversationActivity)
  {
    this.activity = paramSixinConversationActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
