/*
 * Marks the current buddy's thread as read, recomputes its unread count, then clears the
 * conversation list's unread mark for that buddy. The boolean passed to the first two calls is
 * true only when the buddy type is 8. That type is read from the buddy entry rather than from the
 * chat type.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;

class ThreadsRefreshRunnable implements Runnable {
  final MessageListChangeListener listener;
  
  ThreadsRefreshRunnable(MessageListChangeListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void run() {
    WifiMessage.Threads.markAsRead(this.listener.activity.buddyEntry.rowId, this.listener.activity.buddyEntry.buddyType == 8 ? true : false, this.listener.activity.appContext);
    WifiMessage.Threads.refreshUnreadCount(this.listener.activity.buddyEntry.rowId, this.listener.activity.buddyEntry.buddyType == 8 ? true : false, this.listener.activity.appContext);
    ConversationListActivity.clearUnreadForBuddy(this.listener.activity.buddyEntry.rowId);
  }
}
