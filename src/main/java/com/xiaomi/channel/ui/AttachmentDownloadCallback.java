/*
 * Receives transfer events for one attachment download started by ComposeMessageAttachmentReceiver
 * and updates that message in the activity's adapter. The message id, buddy id, attachment, audio
 * type and target account are captured at start, so every event acts on the same message. Start
 * and completion remove the message, a text event sends it again with that text, and progress is
 * ignored. Each handler may also stop playback when the buddy is the conversation currently open.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.voice.PlaybackManager;

class AttachmentDownloadCallback implements TransferListener {
	final ComposeMessageAttachmentReceiver receiver;
	final long messageId;
	final int buddyId;
	final Attachment attachment;
	final int audioType;
	final String targetAccount;
	
	AttachmentDownloadCallback(ComposeMessageAttachmentReceiver $receiver,
					long $messageId, int $buddyId, Attachment $attachment,
					int $audioType, String $targetAccount) {
		receiver = $receiver;
		messageId = $messageId;
		buddyId = $buddyId;
		attachment = $attachment;
		audioType = $audioType;
		targetAccount = $targetAccount;
	}
	
	@Override
	public void onComplete() {
		receiver.activity.messageAdapter.deleteMessage(messageId);
        if (buddyId == ComposeMessageActivity.currentAccountId && receiver.activity.messageAdapter.isAudioPlaying()) {
            receiver.activity.messageAdapter.stopPlaybackIfPlaying();
        }
		
	}

	@Override
	public void onMessage(String message) {
		// The received text replaces the null text the receiver sent when the download began, and
		// the message id stays the same.
		receiver.activity.messageAdapter.sendMessage(messageId, attachment.attachmentId, audioType, message, targetAccount, true);
        // Unlike onComplete and onStart2, this check asks PlaybackManager, and it acts only when
        // that reports nothing playing.
        if (buddyId == ComposeMessageActivity.currentAccountId && !PlaybackManager.getInstance(receiver.activity).isPlaying()) {
            receiver.activity.messageAdapter.stopPlaybackIfPlaying();
        }
	}

	@Override
	public void onProgress(long bytesSoFar, long bytesTotal) {
	}

	@Override
	public void onStart2() {
        receiver.activity.messageAdapter.deleteMessage(messageId);
        if (buddyId == ComposeMessageActivity.currentAccountId && receiver.activity.messageAdapter.isAudioPlaying()) {
            receiver.activity.messageAdapter.stopPlaybackIfPlaying();
        }
		
	}

}
