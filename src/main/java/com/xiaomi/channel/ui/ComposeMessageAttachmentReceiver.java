/*
 * Handles attachment broadcasts for the conversation currently open in ComposeMessageActivity. It
 * first passes the message to the adapter's sendMessage with null text. It then starts the
 * download with an AttachmentDownloadCallback that holds the same ids, so later transfer events
 * update that same message.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

class ComposeMessageAttachmentReceiver extends BroadcastReceiver {
	final ComposeMessageActivity activity;
	
	ComposeMessageAttachmentReceiver(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        int buddyId = intent.getIntExtra("buddy_id", -1);
        // A broadcast for another buddy is dropped. So is one without buddy_id, which reads as -1.
        if (buddyId != ComposeMessageActivity.currentAccountId) {
            return;
        }

        long messageId = intent.getLongExtra("message_id", -1);
        final String targetAccount = intent.getStringExtra("target_account");
        final int audioType =
                intent.getIntExtra("audio_type", 3);
        Attachment attachment = (Attachment)intent.getSerializableExtra("attachment");
        String thumbnail = attachment.thumbnail;
        // A message id of 0 or below stops here before anything is sent; a missing id reads as -1.
        // An empty thumbnail or target account also stops here.
        if (messageId <= 0 || TextUtils.isEmpty(thumbnail) || TextUtils.isEmpty(targetAccount)) {
            return;
        }

        activity.messageAdapter.sendMessage(messageId, attachment.attachmentId, audioType, null, targetAccount, true);
        
        // The download receives the application context, not the context the broadcast arrived
        // with.
        AttachmentUtils.downloadAttachment(context.getApplicationContext(), attachment, 
        			audioType, new AttachmentDownloadCallback(this, messageId, buddyId, attachment, audioType, targetAccount));

    }
}
