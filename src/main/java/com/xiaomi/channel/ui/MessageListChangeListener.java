/*
 * Reacts to adapter content changes on the compose screen. It requeries messages, records whether
 * more can be loaded, then clears unread state for the thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;

class MessageListChangeListener implements MessageListAdapter.OnDataSetChangedListener {
  final ComposeMessageActivity activity;
  
  MessageListChangeListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onAdapterContentChanged(MessageListAdapter adapter) {
    this.activity.requeryMessages();
    // A full page means more rows may remain. With a page size of 20, a count of 20 sets hasMore
    // and a count of 19 clears it.
    if (this.activity.messageAdapter.getCursor().getCount() >= this.activity.pageSize) {
      this.activity.messageAdapter.setHasMore(true);
    } else {
      this.activity.messageAdapter.setHasMore(false);
    } 
    // Nothing is marked read while currentAccountId is 0.
    if (ComposeMessageActivity.currentAccountId != 0L) {
      // Plain chats queue a MarkMessagesReadTask. Chat types 8 and 12 and customer-service
      // accounts run ThreadsRefreshRunnable instead.
      if (this.activity.chatType != 8 && this.activity.chatType != 12 && !MiliaoCustomerService.isServiceJid(this.activity.buddyEntry.accountId)) {
        ChannelApplication.queueTask(new MarkMessagesReadTask(this.activity));
        return;
      } 
      ChannelApplication.execute(new ThreadsRefreshRunnable(this));
    } 
  }
  
  @Override
  public void onAdapterDataChanged(MessageListAdapter adapter) {}
}
