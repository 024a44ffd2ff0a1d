/*
 * Click handler for a wall audio attachment view. Each click hands the attachment, its player and
 * its transfer listener (for example a WallAudioCallback) to the layout's operateOnAttachment.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;

class WallAudioPlayClickListener implements View.OnClickListener {

	final WallAudioPlayLayout layout;
	final Attachment attachment;
	final HandlerObserver player;
	final TransferListener callback;
	
	WallAudioPlayClickListener(WallAudioPlayLayout layout, Attachment attachment, HandlerObserver player, TransferListener callback) {
		this.layout = layout;
		this.attachment = attachment;
		this.player = player;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		layout.operateOnAttachment(attachment, player, callback);
	}
}
