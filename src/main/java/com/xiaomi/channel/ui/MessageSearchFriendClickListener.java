/*
 * Delegates to SearchFriendActivity.start, using the list item's getContext() rather than a stored
 * context field.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Opens the friend search screen from the list item.
 */
class MessageSearchFriendClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  MessageSearchFriendClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    SearchFriendActivity.start(listItem.getContext());
  }
}
