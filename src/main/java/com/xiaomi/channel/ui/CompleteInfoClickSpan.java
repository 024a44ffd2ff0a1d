/*
 * A click listener for the complete-your-information link that starts NameCardActivity from the
 * list item's context.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

/**
 * The link in the message asking the user to complete their information: opens the user's own
 * name card, where it is edited.
 */
class CompleteInfoClickSpan implements View.OnClickListener {
  final MessageListItem listItem;

  CompleteInfoClickSpan(MessageListItem listItem) {
    this.listItem = listItem;
  }

  @Override
  public void onClick(View v) {
    // No account extra is put on the intent, unlike BlacklistNameCardClickListener, which passes
    // one.
    Intent intent = new Intent(listItem.context, NameCardActivity.class);
    listItem.context.startActivity(intent);
  }
}
