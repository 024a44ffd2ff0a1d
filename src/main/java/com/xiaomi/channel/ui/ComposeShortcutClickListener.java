/*
 * Opens a new compose screen from the list item's context when clicked, through
 * ComposeMessageActivity.startCompose.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ComposeShortcutClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  ComposeShortcutClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    ComposeMessageActivity.startCompose(listItem.context);
  }
}
