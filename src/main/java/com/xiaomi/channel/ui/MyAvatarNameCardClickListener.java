/*
 * Ignores which message or avatar was tapped. Every click opens NameCardActivity from the list
 * item's context with the same single extra, so NameCardActivity alone decides whose card it
 * shows.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

/**
 * Opens the name card screen with a fixed "refer" extra.
 */
class MyAvatarNameCardClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  MyAvatarNameCardClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(listItem.context, NameCardActivity.class);
    // The extra key and value are passed to NameCardActivity as they stand.
    intent.putExtra("refer", "a");
    listItem.context.startActivity(intent);
  }
}
