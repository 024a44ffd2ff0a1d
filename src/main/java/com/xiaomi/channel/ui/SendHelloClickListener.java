/*
 * Sends a greeting chat message to the sender of the list item's message. The buddy id comes from
 * BuddyCache by address. The hello_text resource has its smiley symbols replaced before
 * SmsUtils.sendChatMessage sends it.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

class SendHelloClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  SendHelloClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    long buddyId = BuddyCache.getIdByAccount(listItem.messageItem.address, listItem.context);
    SmsUtils.sendChatMessage(
        SmileyParser.getInstance().replaceSymbols(listItem.getResources().getString(R.string.hello_text), 1).toString(),
        buddyId, 0L, true, listItem.context);
  }
}
