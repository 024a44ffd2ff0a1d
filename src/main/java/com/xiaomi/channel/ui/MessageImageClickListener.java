/*
 * Opens or downloads an open-app message's image when clicked. It reuses the attachment already
 * stored on the list item, or else looks one up by msgId, as JPEG first and then PNG. The lookups
 * also store the result on the list item for later clicks.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

class MessageImageClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final MessageItem message;
  
  MessageImageClickListener(MessageListItem listItem, MessageItem message) {
    this.listItem = listItem;
    this.message = message;
  }
  
  @Override
  public void onClick(View v) {
    if (listItem.openAppImageAttachment == null) {
      listItem.openAppImageAttachment = WifiMessage$Sms.getAttachmentByMimeType(
          message.msgId, "image/jpeg", listItem.context);
    }
    if (listItem.openAppImageAttachment == null) {
      listItem.openAppImageAttachment = WifiMessage$Sms.getAttachmentByMimeType(
          message.msgId, "image/png", listItem.context);
    }
    // Nothing to open or download when neither lookup found an attachment.
    if (listItem.openAppImageAttachment == null) {
      return;
    }
    // An attachment with an empty title goes to downloadAttachment with the argument 2; one with a
    // title is opened through the list item.
    if (TextUtils.isEmpty(listItem.openAppImageAttachment.title)) {
      AttachmentUtils.downloadAttachment(listItem.getContext(),
          listItem.openAppImageAttachment, 2);
    } else {
      listItem.openImageAttachment(listItem.openAppImageAttachment);
    }
  }
}
