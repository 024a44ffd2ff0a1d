/*
 * Updates the compose screen's selection mode whenever the adapter reports a change in the items
 * marked for deletion.
 */
package com.xiaomi.channel.ui;

class DeleteMsgItemListener implements MessageListAdapter.OnDeleteMsgItemChangedListener {
  final ComposeMessageActivity activity;
  
  DeleteMsgItemListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onDeleteItemChanged(MessageListAdapter paramMessageListAdapter) {
    this.activity.updateSelectionMode();
  }
}
