/*
 * Starts playback of a voice message's attachment when its row is clicked. The layout is first set
 * to the playing state, then asked to operate on the attachment with the adapter's audio player.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MucMessage;

import java.io.File;

class SoundPlayClickListener implements View.OnClickListener {
    final Attachment attachment;
    final SoundPlayLayout layout;
    final MucMessage message;
    final MucMsgListItem item;

    SoundPlayClickListener(MucMsgListItem mucMsgListItem, MucMessage mucMessage, SoundPlayLayout soundPlayLayout, Attachment attachment) {
        this.item = mucMsgListItem;
        this.message = mucMessage;
        this.layout = soundPlayLayout;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        // Inbound messages are always handed to the layout, with the sender id passed along.
        if (this.message.isInbound()) {
            this.layout.setAttachment(this.attachment);
            this.layout.refreshState(SoundPlayLayout.STATE_PLAYING);
            this.layout.operateOnAttachment(0, this.item.adapter.getAudioPlayer(), this.message.getFromId(), false);
            return;
        }
        this.layout.setAttachment(this.attachment);
        this.layout.refreshState(SoundPlayLayout.STATE_PLAYING);
        // Outbound messages play only when attachment.title names an existing local file.
        // Otherwise the layout still shows the playing state but nothing is started.
        if (!TextUtils.isEmpty(this.attachment.title) && new File(this.attachment.title).isFile()) {
            this.layout.operateOnAttachment(0, this.item.adapter.getAudioPlayer(), null, false);
        }
    }
}
