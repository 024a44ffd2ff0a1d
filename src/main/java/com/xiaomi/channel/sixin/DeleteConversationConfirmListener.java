/*
 * On confirmation of a single delete, calls SixinManager.loadMessages with true for the chosen
 * conversation's targetId. It then lowers the activity's conversationCount and loadedCount by one
 * each, so a count of 5 becomes 4.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

class DeleteConversationConfirmListener
  implements DialogInterface.OnClickListener
{
  final SixinConversationActivity activity;
  final ConversationItem conversation;
  
  DeleteConversationConfirmListener(SixinConversationActivity activity, ConversationItem conversation)
  {
    this.activity = activity;
    this.conversation = conversation;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    SixinManager.getInstance().loadMessages(this.activity, this.conversation.targetId, true);
    this.activity.conversationCount = (-1 + this.activity.conversationCount);
    this.activity.loadedCount = (-1 + this.activity.loadedCount);
  }
}
