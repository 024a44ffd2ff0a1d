/*
 * Listens to one attachment download and keeps the matching audio message row in step with it.
 * Each instance holds the values captured by AttachmentAudioReceiver, so later events can address
 * the message by msgId. Playback checks run only while that same buddy's conversation is still the
 * active one.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.voice.PlaybackManager;

class AttachmentUploadCallback implements TransferListener {
    AttachmentUploadCallback(final AttachmentAudioReceiver owner,
            final long msgId, final int currentBuddyId,
            final Attachment attachment, final int type, final String filename){
        this.owner = owner;
        this.msgId = msgId;
        this.currentBuddyId = currentBuddyId;
        this.attachment = attachment;
        this.type = type;
        this.filename = filename;
    }

    private final AttachmentAudioReceiver owner;
    private final long msgId;
    private final int currentBuddyId;
    private final Attachment attachment;
    private final int type;
    private final String filename;

    @Override
    public void onStart2() {
        // Start and completion do the same work: clear the downloading mark for this message, then
        // stop active playback if the conversation is still shown.
        owner.activity.messageAdapter.removeDownloading(msgId);
        if (currentBuddyId == MucComposeMessageActivity.activeBuddyId) {
            owner.activity.messageAdapter.stopPlayingIfActive();
        }
    }

    @Override
    public void onProgress(final long currentSize, final long totalSize) {
    }

    @Override
    public void onMessage(final String attachmentJson) {
        // The received JSON replaces the null placeholder that AttachmentAudioReceiver wrote into
        // the row before the download began.
        owner.activity.messageAdapter.updateAudioMessage(msgId, attachment.attachmentId, type, attachmentJson, filename, true);
        // stopPlaying is called only when the conversation is on screen and PlaybackManager
        // reports that nothing is playing.
        if (currentBuddyId == MucComposeMessageActivity.activeBuddyId
                && !PlaybackManager.getInstance(owner.activity)
                .isPlaying()) {
            owner.activity.messageAdapter.stopPlaying();
        }
    }

    @Override
    public void onComplete() {
        owner.activity.messageAdapter.removeDownloading(msgId);
        if (currentBuddyId == MucComposeMessageActivity.activeBuddyId) {
            owner.activity.messageAdapter.stopPlayingIfActive();
        }
    }

}
