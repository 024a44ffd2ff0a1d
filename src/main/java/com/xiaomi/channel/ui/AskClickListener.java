/*
 * Inserts the ask_text string into the compose box when clicked. The list item's context must be a
 * ComposeMessageActivity, or the cast throws.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class AskClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  AskClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    ComposeMessageActivity activity = (ComposeMessageActivity) listItem.getContext();
    activity.insertText(listItem.getResources().getString(R.string.ask_text));
  }
}
