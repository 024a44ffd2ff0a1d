/*
 * Streams a voice recording to the upload server while it is still being recorded, then stores and
 * sends the finished audio message. run loops while the session reports recording and uploads the
 * file's new bytes every few seconds: the first chunk opens the upload and announces it to the
 * buddy, and later chunks append to it. After recording ends it uploads the tail, then either
 * deletes the stored message if the session was cancelled or writes the attachment and sends it.
 * State is shared through the PPLSendTask session (recording flag, file path, cancel flag,
 * context) and through the recorder, whose monitor the loop waits on.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Context;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.audio.AudioRecordWorker;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.jivesoftware.smack.packet.CommonPacketExtension;

class AudioUploadThread extends Thread {
    /**
     * Pause between upload rounds; RemoteAudioReceiver also uses it as its talking-timeout delay.
     */
    public static final int UPLOAD_INTERVAL_MS = 4000;
    /**
     * A round uploads only when at least this many new bytes have been written since the last
     * successful upload.
     */
    public static final int MIN_CHUNK_BYTES = 2000;
    /**
     * Failures are counted over the whole loop and the count is never reset, so the fifth failed
     * attempt ends streaming.
     */
    public static final int MAX_RETRY_COUNT = 4;

    final PPLSendTask session;
    /**
     * Row id of the stored message; it stays 0 until sendAudioMessage inserts a row, and
     * hasMessageId checks for that.
     */
    private long messageId = 0;
    private Attachment attachment = null;
    private FileUploader uploader;
    private BuddyEntry buddy;
    private AudioRecordWorker recorder;

    public AudioUploadThread(PPLSendTask session, Context context,
                             AudioRecordWorker recorder, BuddyEntry buddy, String accountId) {
        this.session = session;
        this.buddy = buddy;
        this.uploader = new FileUploader(context, JIDUtils.getNode(buddy.accountId));
        this.recorder = recorder;
    }

    /**
     * Sends a composing packet with the upload's temporary id and download url, using the same
     * keys RemoteAudioReceiver reads as extras. run calls it only after the first chunk upload
     * succeeds, so the id and url belong to an upload that already exists.
     */
    private void sendComposingNotice() {
        String[] keys = new String[]{"type", "tmpid", "chunksize", "downurl"};
        String[] values = new String[]{"audio", uploader.getTmpId(), String.valueOf(UPLOAD_INTERVAL_MS), uploader.getDownUrl()};
        CommonPacketExtension extension = new CommonPacketExtension("composing", "xm:chat", keys, values);
        ArrayList<CommonPacketExtension> extensionList = new ArrayList<CommonPacketExtension>();
        extensionList.add(extension);
        MLServiceClient.sendChatMessage("ppl", null, session.buddy.accountId, null, extensionList, false, false, session.context);
    }

    /**
     * Rewrites the attachment of the already inserted message with the final size, rounded
     * duration and server response, and keeps its attachmentId. It needs attachment to have been
     * set by an earlier sendAudioMessage.
     */
    public void sendRecordedAudio() {
        File file = new File(recorder.getFilePath());
        long attId = attachment.attachmentId;
        attachment = new Attachment(attId,
                "audio/x-speex",
                file.getName(), uploader.getResId(),
                file.getAbsolutePath(),
                file.length(), 0,
                ((int) recorder.getDuration() + 500) / 1000,
                uploader.getResponseJson());
        WifiMessage$Sms.updateAttachment(attachment, session.context);
    }

    /**
     * Inserts a new message with a fresh attachment and keeps its row id. With timeout true, size
     * and duration are stored as 0. Duration is rounded to the nearest second, so 2600 ms becomes
     * (2600 + 500) / 1000 = 3.
     */
    public void sendAudioMessage(boolean timeout) {
        File file = new File(recorder.getFilePath());
        attachment = new Attachment(0, "audio/x-speex", file.getName(),
                uploader.getResId(), file.getAbsolutePath(),
                timeout ? 0 : file.length(), 0, timeout ? 0 : ((int) recorder.getDuration() + 500) / 1000,
                uploader.getResponseJson());

        long now = System.currentTimeMillis();
        MessageData data = new MessageData(attachment.location, false, true,
                1, now, now, buddy.rowId,
                null, 0, 23, attachment, 0, 0, null);

        messageId = WifiMessage$Sms.insertMessage(data, session.context);
    }

    public boolean hasMessageId() {
        return messageId != 0;
    }

    @Override
    public void run() {
        File file = new File(session.getFilePath());
        long lastUploadOffset = 0;
        int retryCount = 0;
        while (session.isRecording()) {
            long now = System.currentTimeMillis();
            long fileSize = file.length();
            // Example: at 1500 bytes written, nothing is sent this round. At 2500 bytes the first
            // request uploads all 2500, and later rounds send only the bytes after 2500.
            if (fileSize - lastUploadOffset >= MIN_CHUNK_BYTES) {
                boolean success = false;
                if (lastUploadOffset == 0) {
                    String url = String.format(NetworkEndpoints.mmsUploadUrl, XiaoMiJID.getInstance(session.context).getUserId());
                    success = uploader.uploadFileRequest(url, file, "audio/x-speex", fileSize, false, null);
                    if (success) {
                        sendComposingNotice();
                    }
                } else {
                    String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiJID.getInstance(session.context).getUserId());
                    success = uploader.uploadBlock(url, file, "audio/x-speex", lastUploadOffset, fileSize, false, null);
                }

                if (success) {
                    lastUploadOffset = fileSize;
                } else {
                    retryCount++;
                    if (retryCount > MAX_RETRY_COUNT) {
                        break;
                    } else {
                        // A failed attempt is retried at once, without the pause below.
                        continue;
                    }
                }
            }

            // Waits for the rest of the interval after subtracting the upload time, and skips the
            // wait when 50 ms or less is left; an upload taking 3000 ms leaves a 1000 ms wait.
            // Because it waits on the recorder's monitor, a notify on that object ends the pause
            // early.
            long elapsed = System.currentTimeMillis() - now;
            if (session.isRecording() && UPLOAD_INTERVAL_MS - elapsed > 50) {
                try {
                    synchronized (recorder) {
                        recorder.wait(UPLOAD_INTERVAL_MS - elapsed);
                    }
                } catch (InterruptedException e) {
                }
            }
            MyLog.info("下一轮上传。。");
        }

        session.finishRecording();
        // Recordings shorter than 1000 ms or smaller than 1000 bytes are only logged and are never
        // stored or sent.
        if (recorder.getDuration() >= 1000 && file.length() >= 1000) {
            String accountId = this.buddy.accountId;
            // The tail is uploaded only if streaming ever started. The last block goes out with
            // its flag set to true and is retried once on failure.
            if (lastUploadOffset != 0) {
                if (lastUploadOffset < file.length()) {
                    String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiJID.getInstance(session.context).getUserId());
                    boolean success = uploader.uploadBlock(url, file, "audio/x-speex", lastUploadOffset, file.length(), true, null);
                    if (!success) {
                        uploader.uploadBlock(url, file, "audio/x-speex", lastUploadOffset, file.length(), true, null);
                    }
                }
            }

            // A cancelled recording removes a message only if one was already inserted.
            if (session.cancelled) {
                if (this.hasMessageId()) {
                    HashSet<Long> pplIds = new HashSet<Long>(1);
                    pplIds.add(this.messageId);
                    WifiMessage$Sms.deletePplMessages(session.context, pplIds);
                }
            } else { //发送语音信息
                if (this.hasMessageId()) {
                    sendRecordedAudio();
                } else {
                    sendAudioMessage(false);
                }

                // When isUploaded is true, the message is sent with the streamed upload's
                // temporary id; otherwise PPLSendTask.sendMessage gets the attachment's local
                // location.
                if (uploader.isUploaded()) {
                    MLServiceClient.sendPplAttachmentMessage(attachment.location,
                            accountId, String.valueOf(this.messageId), attachment, 10, false, true, uploader.getTmpId(), session.context);
                } else {
                    PPLSendTask.sendMessage(session.context, attachment.location,
                            accountId, this.messageId, true);
                }
            }
        } else {
            MyLog.info("small record file, ignore: " + recorder.getDuration() + ", "
                    + file.length());
        }
    }
}
