/*
 * Clears the unread state of the open group chat: it marks the thread read, recounts its unread
 * total and drops its unread mark in the conversation list, all keyed by the group buddy's rowId.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.ConversationListActivity;

class ClearThreadsRunnable
  implements Runnable
{
  final MucComposeMessageActivity activity;

  ClearThreadsRunnable(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    WifiMessage.Threads.markAsRead(this.activity.groupBuddy.rowId, this.activity.groupBuddy.isLinkedType(), this.activity.appContext);
    WifiMessage.Threads.refreshUnreadCount(this.activity.groupBuddy.rowId, this.activity.groupBuddy.isLinkedType(), this.activity.appContext);
    ConversationListActivity.clearUnreadForBuddy(this.activity.groupBuddy.rowId);
  }
}
