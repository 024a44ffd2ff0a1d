/*
 * Holds one message row's item, message, play layout and voice attachment. A click always sets the
 * attachment on the layout and shows the playing state, then starts playback through the adapter's
 * audio player.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;

import java.io.File;

/**
 * Plays the voice attachment of a message.
 */
class MessageSoundPlayClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final MessageItem message;
  final SoundPlayLayout layout;
  final Attachment attachment;
  
  MessageSoundPlayClickListener(
      MessageListItem listItem, MessageItem message,
      SoundPlayLayout layout, Attachment attachment) {
    this.listItem = listItem;
    this.message = message;
    this.layout = layout;
    this.attachment = attachment;
  }
  
  @Override
  public void onClick(View v) {
    // Received messages always go to the layout, which gets the account and, when status is not 1,
    // the flag that it is not yet played.
    if (message.inbound) {
      layout.setAttachment(attachment);
      layout.refreshState(SoundPlayLayout.STATE_PLAYING);
      // The first argument 0 and the player are the same in both branches; only the address and
      // the unplayed flag differ.
      layout.operateOnAttachment(0, listItem.adapter.getAudioPlayer(), message.address, message.getDeliveryStatus() != 1);
    } else {
      layout.setAttachment(attachment);
      layout.refreshState(SoundPlayLayout.STATE_PLAYING);
      // A sent message is played only from an existing local file; with no path or no file the
      // layout shows playing state but nothing starts.
      if (!TextUtils.isEmpty(attachment.title)) {
        File file = new File(attachment.title);
        if (file.isFile()) {
          // A sent message passes no address and false, so it is never treated as unplayed.
          layout.operateOnAttachment(0, listItem.adapter.getAudioPlayer(), null, false);
        }
      }
    }
  }
}
