/*
 * Uploads a voice recording in blocks while it is recorded, then turns it into a message for
 * SixinManager. The polling loop matches VoiceSendThread's: every 4 seconds it uploads new data
 * once at least 2000 bytes have built up, and gives up after five failures. It sends no composing
 * packet and saves no draft. After recording stops, it uploads the tail and re-sends the whole
 * file with uploadPreferInstant if the streamed upload is incomplete. Only an uploaded file is
 * stored and posted to the main thread in an UploadResultRunnable.
 */
package com.xiaomi.channel.voice;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.Context;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.audio.AudioRecordWorker;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sixin.SixinManager;
import com.xiaomi.channel.sixin.SixinMessage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceUploadThread extends Thread{
    final VoiceUploadTaskBase owner;
    private BuddyEntry buddy;

    private Attachment attachment = null;
    private FileUploader uploader;
    public static final int INTERVAL_MS = 4000;
    public static final int MIN_CHUNK_BYTES = 2000;
    public static final int MAX_FAILURES = 4;
    private AudioRecordWorker recorder;

    public VoiceUploadThread(VoiceUploadTaskBase owner, Context context, AudioRecordWorker recorder, BuddyEntry buddy, String str) {
        this.owner = owner;
        this.buddy = buddy;
        uploader = new FileUploader(context, JIDUtils.getNode(buddy.accountId));
        this.recorder = recorder;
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
                if (bytesWrote == 0) {
                    String url = String.format(NetworkEndpoints.mmsUploadUrl, XiaoMiJID.getInstance(owner.context).getUserId());
                    success = uploader.uploadFileRequest(url, file, "audio/x-speex", fileSize, false, null);
                } else {
                    String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiJID.getInstance(owner.context).getUserId());
                    success = uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, fileSize, false, null);
                }
                // A failure retries at once without waiting; bytesWrote stays the same, so the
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
            // Sleeps out the rest of the period unless 50 ms or less is left; a notify on recorder
            // ends the wait early.
            if (owner.isRecording() && INTERVAL_MS - timeCost > 50) {
                try {
                    synchronized(recorder) {
                        recorder.wait(INTERVAL_MS - timeCost);
                    }
                } catch (InterruptedException e) {

                }
            }

            MyLog.v("下一轮上传。。");
        } while(true);
        // Runs both after a normal stop and after five upload failures.
        owner.finishRecording();

        // send the Message
        if (recorder.getDuration() >= 1000 && file.length() >= 1000) {
            // Sends the unsent tail with the boolean argument true and tries once more on failure;
            // the step is skipped when the loop uploaded nothing.
            if (bytesWrote != 0 && bytesWrote < file.length()) {
                String url = String.format(NetworkEndpoints.mmsUploadMoreUrl, XiaoMiJID.getInstance(owner.context).getUserId());
                if (!uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, file.length(), true, null)) {
                    uploader.uploadBlock(url, file, "audio/x-speex", bytesWrote, file.length(), true, null);
                }
            }

            // A cancelled recording is neither uploaded again nor sent.
            if (!owner.cancelled) {
                File recordedFile = new File(recorder.getFilePath());
                // The duration is divided by 1000 and rounds half up: 2499 gives 2 and 2500 gives
                // 3.
                attachment = new Attachment(0, "audio/x-speex", recordedFile.getName(), uploader.getResId(), recordedFile.getAbsolutePath(), recordedFile.length(), 0, ((int) recorder.getDuration() + 500) / 1000, uploader.getResponseJson());

                // Fallback for when isUploaded reports the streamed upload as incomplete. On
                // success, the response JSON, real link and resource id replace the values
                // captured when the attachment was built.
                if (!uploader.isUploaded()) {
                    String userId = XiaoMiJID.getInstance(owner.context).getUserId();
                    String urlUpload = String.format(NetworkEndpoints.mmsUploadUrl, userId);
                    String urlUploadMore = String.format(NetworkEndpoints.mmsUploadMoreUrl, userId);
                    if (uploader.uploadPreferInstant(urlUpload, urlUploadMore, recordedFile, "audio/x-speex", null, new UploadProgressListener(this), true)) {
                        attachment.extension = uploader.getResponseJson();
                        attachment.realLink = uploader.getRealLink();
                        attachment.thumbnail = uploader.getResId();
                    }
                }

                // Nothing is sent if both upload attempts failed. A JSONException while building
                // the content is only printed, so the message still goes out with whatever fields
                // were already put.
                if (uploader.isUploaded()) {
                    WifiMessage.Att.insertAttachment(attachment, owner.context);

                    JSONObject jsonData = new JSONObject();
                    JSONObject content = new JSONObject();
                    try {
                        content.put("datasize", attachment.size);
                        content.put("resid", attachment.thumbnail);
                        content.put("ext", attachment.extension);
                        content.put("mimetype", "audio/x-speex");
                        content.put("playtime", attachment.height);
                        jsonData.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SixinMessage message = new SixinMessage();
                    message.msgType = 1;
                    // The message targets the node part of the buddy's account id.
                    message.resource = owner.buddy.bindValues;
                    message.targetId = JIDUtils.getNode(owner.buddy.accountId);
                    message.msg = jsonData.toString();
                    message.attachment = attachment;
                    SixinManager.getInstance().getMessages(message.targetId);
                    message.createdTime = System.currentTimeMillis();
                    SixinManager.getInstance().updateIntroThread(owner.context, false);
                    CommonApplication.getMainHandler().post(new UploadResultRunnable(this, message));
                }
            }
        } else {
            MyLog.v("small record file, ignore: " + recorder.getDuration() + ", " + file.length());
        }
    }
}
