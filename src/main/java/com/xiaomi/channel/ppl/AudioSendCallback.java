/*
 * Reacts to the download of one incoming voice attachment through the TransferListener callbacks,
 * reaching the compose activity through the receiver that created it. onStart2 and onComplete both
 * delete the message row for this id and stop audio if this buddy's conversation is open and audio
 * is playing. onMessage sends the message again with the text received and stops audio only when
 * nothing is playing and no recording is under way. All fields are fixed at construction from the
 * broadcast that started the download.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.voice.PlaybackManager;

final class AudioSendCallback implements TransferListener {

    private final NewAudioReceiver receiver;

    private final long messageId;

    private final int buddyId;

    private final Attachment attachment;

    private final int messageType;

    private final String target_account;

    AudioSendCallback(NewAudioReceiver receiver, long messageId, int buddyId,
            Attachment attachment, int messageType, String target_account) {
        this.receiver = receiver;
        this.messageId = messageId;
        this.buddyId = buddyId;
        this.attachment = attachment;
        this.messageType = messageType;
        this.target_account = target_account;
    }

    @Override
    public void onStart2() {
        receiver.activity.adapter.deleteMessage(messageId);
        // Comparing with the static current buddy id keeps a download for another conversation
        // from stopping audio in the one on screen.
        if (buddyId == PPLComposeActivity.currentBuddyId
                && receiver.activity.adapter.isAudioPlaying()) {
            receiver.activity.adapter.stopAudio();
        }
    }

    @Override
    public void onProgress(long transferred, long total) {
    }

    @Override
    public void onMessage(String message) {
        // NewAudioReceiver makes this same call with a null text; this call passes the text
        // delivered by the transfer.
        receiver.activity.adapter.sendMessage(messageId, attachment.attachmentId, messageType,
                message, target_account, true);

        if (buddyId == PPLComposeActivity.currentBuddyId) {
            if (!PlaybackManager.getInstance(receiver.activity).isPlaying()
                    && !PPLComposeActivity.isRecording) {
                receiver.activity.adapter.stopAudio();
            }
        }
    }

    @Override
    public void onComplete() {
        receiver.activity.adapter.deleteMessage(messageId);
        if (buddyId == PPLComposeActivity.currentBuddyId
                && receiver.activity.adapter.isAudioPlaying()) {
            receiver.activity.adapter.stopAudio();
        }
    }

}
