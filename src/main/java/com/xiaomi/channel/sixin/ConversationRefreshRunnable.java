/*
 * Swaps refreshed conversations into the activity on the UI thread. When the activity's list isn't
 * null, it resets loadedCount and conversationCount to 0, replaces the contents with the new items
 * and redraws the list.
 */
package com.xiaomi.channel.sixin;

import java.util.List;

class ConversationRefreshRunnable
  implements Runnable
{
  final ConversationRefreshListener listener;
  final List messages;
  
  ConversationRefreshRunnable(ConversationRefreshListener listener, List conversations)
  {
    this.listener = listener;
    this.messages = conversations;
  }
  
  @Override
  public void run()
  {
    if (listener.activity.conversations != null)
    {
      listener.activity.loadedCount = 0;
      listener.activity.conversationCount = 0;
      listener.activity.conversations.clear();
      listener.activity.conversations.addAll(messages);
      listener.activity.updateConversationList();
    }
  }
}
