/*
 * Receives an audio-attachment broadcast and, when it concerns the conversation on screen, starts
 * downloading that attachment. The message row in the activity's adapter is updated first, then
 * AttachmentUtils.downloadAttachment runs with an AttachmentUploadCallback that carries the
 * message id, buddy id, attachment, type and filename to later progress events.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

class AttachmentAudioReceiver extends BroadcastReceiver {
    AttachmentAudioReceiver(final MucComposeMessageActivity activity) {
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only handle attachments of the buddy currently shown
        final int currentBuddyId = intent.getIntExtra("buddy_id", -1);
        // The buddy id defaults to -1 when absent and is compared with the static activeBuddyId,
        // so broadcasts for other conversations are dropped.
        if (currentBuddyId == MucComposeMessageActivity.activeBuddyId) {
            final long msgId = intent.getLongExtra("message_id", -1);
            final String filename = intent.getStringExtra("target_account");
            final int type = intent.getIntExtra("audio_type", 3);
            final Attachment attachment = (Attachment) intent
                    .getSerializableExtra("attachment");
            final String url = attachment.thumbnail;
            // Nothing happens unless all three hold: a positive message id, a non-empty thumbnail
            // url, and a non-empty filename.
            if (msgId > 0 && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(filename)) {
                activity.messageAdapter.updateAudioMessage(msgId, attachment.attachmentId, type, null,
                        filename, true);
                // The download is given the application context rather than the receiver's
                // context.
                AttachmentUtils.downloadAttachment(context.getApplicationContext(), attachment, type, new AttachmentUploadCallback(
                        this, msgId, currentBuddyId, attachment, type,
                        filename));
            }
        }
    }
}
