package com.xiaomi.channel.ui;

/**
 * Refreshes selection mode when the set of items marked for deletion changes.
 */
class DeleteMsgItemListener implements MessageListAdapter$OnDeleteMsgItemChangedListener {
  final ComposeMessageActivity activity;
  
  DeleteMsgItemListener(ComposeMessageActivity activty) {
    activity = activty;
  }
  
  @Override
  public void onDeleteItemChanged(MessageListAdapter paramMessageListAdapter) {
    this.activity.updateSelectionMode();
  }
}
