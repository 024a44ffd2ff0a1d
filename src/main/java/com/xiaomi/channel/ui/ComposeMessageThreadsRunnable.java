/*
 * Marks this chat's thread as read, recounts its unread messages, and clears the buddy's unread
 * state in ConversationListActivity, all keyed by the buddy's row id. Both provider calls also
 * receive whether buddyType equals 8.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;

class ComposeMessageThreadsRunnable implements Runnable {
	final ComposeMessageActivity activity;
	
	ComposeMessageThreadsRunnable(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
  @Override
  public void run() {
      WifiMessage.Threads.markAsRead(activity.buddyEntry.rowId, activity.buddyEntry.buddyType == 8,
              activity.appContext);
      WifiMessage.Threads.refreshUnreadCount(activity.buddyEntry.rowId, activity.buddyEntry.buddyType == 8,
              activity.appContext);
      ConversationListActivity.clearUnreadForBuddy(activity.buddyEntry.rowId);
  }
}
