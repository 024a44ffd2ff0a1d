/*
 * Streams a voice recording to the upload server while it is still being recorded, then stores it
 * as a message and sends it. run polls the growing file every 4 seconds: the first 2000 or more
 * bytes go with uploadFileRequest, later growth goes with uploadBlock, and non-linked buddies are
 * sent a composing packet. Once recording passes one second, run inserts a draft message. After
 * recording stops, it uploads the tail, updates or deletes the draft, and sends through the group
 * cache, a direct attachment message or the resend service, depending on buddy type and upload
 * state.
 */
package com.xiaomi.channel.voice;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Context;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.audio.AudioRecordWorker;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.tongUi.service.ResendMessageService;
import com.xiaomi.channel.ui.bigGroup.MucMessageCache;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;
import com.xiaomi.channel.account.XiaoMiAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.jivesoftware.smack.packet.CommonPacketExtension;

class VoiceSendThread extends Thread{
    final VoiceSendTaskBase owner;
    private BuddyEntry buddy;
    private long messageId = 0;
    private Attachment attachment = null;
    private FileUploader uploader;
    /**
     * Poll period in milliseconds, which is also sent as chunksize in the composing packet.
     */
    public static final int INTERVAL_MS = 4000;
    /**
     * Sets how many new bytes must build up before another block is sent. With 3500 bytes sent, a
     * 5000-byte file waits and a 5600-byte file sends bytes 3500 to 5600.
     */
    public static final int MIN_CHUNK_BYTES = 2000;
    /**
     * Number of upload failures tolerated; the fifth failure ends the polling loop.
     */
    public static final int MAX_FAILURES = 4;
    private AudioRecordWorker recorder;

    public VoiceSendThread(VoiceSendTaskBase owner, Context context, AudioRecordWorker recorder, BuddyEntry buddy, String str) {
        this.owner = owner;
        this.buddy = buddy;
        uploader = new FileUploader(context, JIDUtils.getNode(buddy.accountId));
        this.recorder = recorder;
    }

    /**
     * Sends a composing extension that carries the uploader's temporary id and download URL,
     * without a message body.
     */
    private void sendComposingPacket() {
        String[] pexs = {"type", "tmpid", "chunksize", "downurl"};
        String[] pexvalue = {"audio", uploader.getTmpId(), String.valueOf(INTERVAL_MS),
                uploader.getDownUrl()};
        CommonPacketExtension ext = new
                CommonPacketExtension("composing", "xm:chat", pexs, pexvalue);

        ArrayList<CommonPacketExtension> psList = new ArrayList<CommonPacketExtension>();
        psList.add(ext);
        MLServiceClient.sendChatMessage(null, null, buddy.accountId, null, psList, false, false,
                owner.context);
    }

    /**
     * Requires an earlier saveAttachmentMessage so that attachment is set. It keeps that
     * attachment id and rewrites the row with the final size, duration and upload result. The
     * duration rounds half up: 2499 gives 2 and 2500 gives 3.
     */
    public void updateAttachment() {
        int duration = ((int) recorder.getDuration() + 500) / 1000;
        File file = new File(recorder.getFilePath());
        long attId = attachment.attachmentId;
        attachment = new Attachment(attId, "audio/x-speex", file.getName(),
                uploader.getResId(), file.getAbsolutePath(), file.length(), 0, duration,
                uploader.getResponseJson());
        WifiMessage$Sms.updateAttachment(attachment, owner.context);
    }

    /**
     * A draft stores its size and duration as 0. The attachment is built even for extended
     * buddies; for them no row is inserted, messageId stays 0, and run later reuses the attachment
     * for the group message.
     */
    public void saveAttachmentMessage(boolean draft) {
        int duration = ((int) recorder.getDuration() + 500) / 1000;
        File file = new File(recorder.getFilePath());
        attachment = new Attachment(0L, "audio/x-speex", file.getName(), uploader.getResId(), file.getAbsolutePath(), draft ? 0 : file.length(), 0, draft? 0 : duration, uploader.getResponseJson());
        long timestamp = System.currentTimeMillis();
        long buddyId = 0;
        long mucBuddyid = 0;
        // Linked buddies put their row id in the group slot and others in the buddy slot; the
        // unused slot stays 0.
        if (buddy.isLinkedType()) {
            mucBuddyid = buddy.rowId;
        } else {
            buddyId = buddy.rowId;
        }
        if (!buddy.isExtendedType()) {
            messageId = WifiMessage$Sms.insertMessage(
                    new MessageData(attachment.location,false, true, 1, timestamp, timestamp, buddyId, null, mucBuddyid, 10, attachment, 0, 0, null), owner.context);
            // Published here so VoiceSendTaskBase.isPendingMessage can recognise this draft while
            // recording goes on.
            VoiceSendTaskBase.pendingMessageId = messageId;
        }
    }

    public boolean hasMessageId() {
        return messageId != 0;
    }

    @Override
    public void run(){
        long bytesWrote = 0;
        int failures = 0;
        File file = new File(owner.getFilePath());
        do {
            if(!owner.isRecording())
                break;
            long recordingTime = System.currentTimeMillis();
            long fileSize  = file.length();
            if (fileSize - bytesWrote >= MIN_CHUNK_BYTES) {
                boolean success = false;
                // When nothing has been sent yet, the first request opens the upload; on success,
                // non-linked buddies are sent a composing packet.
                if (bytesWrote == 0) {
                    String url = String.format(NetworkEndpoints.mmsUploadUrl, XiaoMiAccount.getInstance(owner.context).getUserId());
                    success = uploader.uploadFileRequest(url, file, "audio/x-speex", fileSize, false, null);
                    if (success && !buddy.isLinkedType()) {
                        sendComposingPacket();
                    }
                } else {
                    String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiAccount.getInstance(owner.context).getUserId());
                    success = uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, fileSize, false, null);
                }
                // A failure skips the wait and retries at once. bytesWrote is unchanged, so the
                // same range is sent again.
                if (!success) {
                    failures++;
                    if (failures > MAX_FAILURES) {
                        // break if fail to upload
                        break;
                    } else {
                        continue;
                    }
                } else {
                    bytesWrote = fileSize;
                }
            }
            long timeCost = (System.currentTimeMillis() - recordingTime);
            // Sleeps out the rest of the 4-second period, but skips the sleep when 50 ms or less
            // remains. Waiting on recorder returns early if recorder is notified.
            if (owner.isRecording() && INTERVAL_MS - timeCost > 50) {
                try {
                    synchronized(recorder) {
                        recorder.wait(INTERVAL_MS - timeCost);
                    }
                } catch (InterruptedException e) {

                }
            }

            // Inserts the draft once recording exceeds 1000 in duration and 1000 bytes. It happens
            // at most once, since messageId is then set, and not after a cancel or for extended
            // buddies.
            if (recorder.getDuration() > 1000 && file.length() > 1000 && !hasMessageId()) {
                if (owner.cancelled) {// dont insert audio into sms/chat when the user cancelled recording
                    // nothing to do
                } else if (!buddy.isExtendedType()){
                    saveAttachmentMessage(true);
                }
            }

            MyLog.v("下一轮上传。。");
        } while(true);
        // Reached both when recording stops and after five upload failures; either way, recording
        // is finished before the message is handled.
        owner.finishRecording();

        // send the Message
        if (recorder.getDuration() >= 1000 && file.length() >= 1000) {
            // Recordings under 1000 in duration or under 1000 bytes skip this block and are only
            // logged. For linked buddies, the recipient is converted by one of the two JIDUtils
            // helpers depending on the extended flag; other buddies keep their account id.
            String to = buddy.accountId;
            if (buddy.isLinkedType()) {
                if (buddy.isExtendedType()) {
                    to = JIDUtils.toXiaomiJid(to);
                } else {
                    to = JIDUtils.toGroupJid(to);
                }
            }

            // Sends the bytes the loop left unsent with the boolean argument true instead of
            // false, and tries once more on failure. This step is skipped when the loop uploaded
            // nothing.
            if (bytesWrote != 0 && bytesWrote < file.length()) {
                String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiAccount.getInstance(owner.context).getUserId());
                if (!uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, file.length(), true, null)) {
                    uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, file.length(), true, null);
                }
            }

            // A cancelled recording removes the draft if one was inserted and sends nothing.
            if (owner.cancelled) {
                if (hasMessageId()) {
                    HashSet<Long> withoutImage = new HashSet<Long>(1);
                    withoutImage.add(messageId);
                    WifiMessage$Sms.deleteMessages(owner.context,
                            withoutImage);
                }
            } else {
                if (hasMessageId()) {
                    updateAttachment();
                } else {
                    saveAttachmentMessage(false);
                }

                // Extended buddies go through the group message cache. The message is sent
                // directly when the upload finished, and otherwise handed to the resend service
                // with the cached message's id.
                if (buddy.isExtendedType()) {
                    MucMessage message = new MucMessage();
                    message.setAttachment(attachment);
                    message.setMessageType(10);
                    message.setFromId(XiaoMiAccount.getInstance(owner.context).getUserId());
                    message.setToId(to);
                    message.setGroupId(to);
                    message.setInbound(false);
                    message.setExtra(uploader.getTmpId());
                    message.setSendTime(System.currentTimeMillis());
                    MucMessageCache.getInstance().cacheMessage(message, owner.context);
                    if (uploader.isUploaded()) {
                        MucMessageProcessor.getInstance(owner.context).sendPendingMessage(message);
                    } else {
                        ResendMessageService.resendMessage(owner.context, attachment.location, to, message.getMsgId(), true);
                    }
                } else if (uploader.isUploaded()) {
                    // Other buddies get the attachment sent with messageId as its id string, or a
                    // resend queued when the upload did not finish.
                    MLServiceClient.sendAttachmentMessage(attachment.location, to, String.valueOf(messageId), attachment, 10, buddy.isLinkedType(), true, uploader.getTmpId(), owner.context);
                } else {
                    ResendMessageService.resendMessage(owner.context, attachment.location, to, messageId, true);
                }
                // Clears the shared draft id once the message is handed off.
                VoiceSendTaskBase.pendingMessageId = 0;
            }
        } else {
            MyLog.v("small record file, ignore: " + recorder.getDuration() + ", " + file.length());
        }
    }
};
