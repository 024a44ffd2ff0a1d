/*
 * Handles the new-audio broadcast for the open conversation. It checks the buddy id and the
 * action, then reads the message id, target account, type and attachment from the extras. It shows
 * the message at once through the adapter and starts downloading the attachment. An
 * AudioSendCallback finishes the job as transfer events arrive.
 */
package com.xiaomi.channel.ppl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

final class NewAudioReceiver extends BroadcastReceiver {

    final PPLComposeActivity activity;

    NewAudioReceiver(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 判断是否当前会话对象的录音文件
        int buddyId = intent.getIntExtra("buddy_id", -1);
        // A missing buddy_id reads as -1, so such a broadcast matches only when the current buddy
        // id is also -1.
        if (buddyId == PPLComposeActivity.currentBuddyId && intent.getAction().equals(
                "com.xiaomi.channel.PPL_NEW_AUDIO")) {
            long messageId = intent.getLongExtra("message_id", -1);
            String target_account = intent.getStringExtra("target_account");
            int messageType = intent.getIntExtra("audio_type", 3);
            Attachment attachment = (Attachment) intent.getSerializableExtra("attachment");
            // The attachment extra is used before any check, so the broadcast must carry one.
            String audioId = attachment.url;

            // A message with no positive id, no audio url or no target account is dropped before
            // anything is shown or downloaded.
            if (messageId <= 0 || TextUtils.isEmpty(audioId) || TextUtils.isEmpty(target_account)) {
                return;
            }

            activity.adapter.sendMessage(messageId, attachment.attachmentId, messageType,
                    null, target_account, true);

            // The application context is passed so that the download does not hold the short-lived
            // receiver context.
            AttachmentUtils.downloadAttachment(context.getApplicationContext(),
                    attachment, messageType, new AudioSendCallback(this, messageId,
                            buddyId, attachment, messageType, target_account));
        }
    }
}
