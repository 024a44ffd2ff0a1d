/*
 * Closes the conversation screen by finishing its SixinConversationActivity when clicked.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

class ConversationFinishListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  ConversationFinishListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    this.activity.finish();
  }
}
