/*
 * Click handler that passes one message's attachment to the row's openAppAudioLayout. It sends the
 * message id, the adapter's audio player, the message address as the file path, and whether the
 * message is incoming.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class MessageActionClickListener implements View.OnClickListener {
    final MessageListItem item;
    final MessageItem message;

    MessageActionClickListener(MessageListItem item, MessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        long msgId = this.message.msgId;
        String filePath = this.message.address;
        // Any folder value other than 1 counts as incoming.
        boolean incoming = message.folder != 1;
        item.openAppAudioLayout.operateOnAttachment(msgId, item.adapter.getAudioPlayer(), filePath, incoming);
    }

}
