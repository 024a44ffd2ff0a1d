/*
 * Starts a reply to the stored message through the adapter's compose activity when clicked. That
 * activity must be a ComposeMessageActivity, or the cast throws.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ReplyMessageClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final MessageItem message;

  ReplyMessageClickListener(MessageListItem listItem, MessageItem message) {
    this.listItem = listItem;
    this.message = message;
  }

  @Override
  public void onClick(View v) {
    ComposeMessageActivity activity = (ComposeMessageActivity) listItem.adapter.composeActivity;
    activity.replyToMessage(message);
  }
}
