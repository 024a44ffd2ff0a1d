/*
 * Creates a local message row for an attachment as soon as the task is built, then uploads the
 * attachment in the background and writes the server's reply back into that row before sending the
 * message. The constructor inserts the message and keeps its id. uploadImage processes the
 * attachment, works out the recipient, uploads the file, and copies the returned host, extra and
 * path into the attachment and message rows. It then hands the message to MLServiceClient.
 * onPreExecute and showUploadResult bracket the whole run with an end-to-end timing tag, and a
 * toast appears only when the upload fails.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {
    private final long buddyId;
    private final long groupId;
    private final Attachment attachment;
    private final int mediaType;
    private final int sendMode;
    private boolean original;
    private long messageId;
    private final Context context;

    public ImageUploadTask(Context context, long buddyId, long groupId,
                           int mediaType, int sendMode, boolean original, Attachment attachment) {
        // Only one target is allowed, so passing both a positive buddy id and a positive group id
        // is rejected. Any buddyId that is not positive later takes the group branch in
        // uploadImage, even when groupId is zero too.
        if (buddyId > 0 && groupId > 0)
            throw new IllegalArgumentException();
        this.context = context;
        this.mediaType = mediaType;
        this.sendMode = sendMode;
        this.buddyId = buddyId;
        this.groupId = groupId;
        this.attachment = attachment;
        this.original = original;

        long time = System.currentTimeMillis();
        // When the attachment needs conversion, the body starts as null, because the title is only
        // final after processAttachment. uploadImage fills it in later.
        MessageData message = new MessageData(
                MLCommonUtils.needsConversion(this.attachment, mediaType) ? null : this.attachment.title,
                        false,
                        true,
                        1,
                        time, time,
                        this.buddyId, null, this.groupId,
                        this.mediaType, this.attachment, 0L, 0L, null
                );
        // The row is inserted on the thread that builds the task, before execute runs. Its id keys
        // every later body update and is sent as the message identifier.
        messageId = WifiMessage$Sms.insertMessage(message, this.context);
    }

    /**
     * 把附件上传到服务器，更新本地的数据库文件，最后发送消息
     */
    protected Boolean uploadImage(Void... params) {
        try {
            PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local");
            MLCommonUtils.processAttachment(attachment, mediaType, sendMode);

            // When this still reports true after processing, the body that was left null at
            // construction is set to the attachment title as processAttachment left it.
            if (MLCommonUtils.needsConversion(attachment, mediaType)) {
                WifiMessage$Sms.updateBody(messageId, attachment.title, context);
            }
            String to;
            String buddy;
            // For a buddy the recipient is the node of its account name. For a group, buddy holds
            // the group name and the recipient is the group JID.
            if (buddyId > 0) {
                // p2p
                buddy = WifiMessage$Buddy.getAccountNameById(buddyId, context);
                to = JIDUtils.getNode(buddy);
            } else {
                // conference
                String account = WifiMessage$Buddy.getAccountNameById(groupId, context);
                buddy = JIDUtils.toGroupName(account);
                to = JIDUtils.toGroupJid(account);
            }
            MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local"));
            // 把文件上传到服务器
            NetworkTaskInfo info = AttachmentUtils.uploadAttachment(context, new String[] { to }, attachment);
            PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local");
            // A null reply counts as failure, and nothing in the local rows changes. The message
            // keeps its earlier body.
            if (null == info) {
                return false;
            }
            // The host and extra from the server are stored in the thumbnail and extension fields.
            // The thumbnail value later also names the local thumbnail file.
            attachment.thumbnail = info.host;
            attachment.extension = info.extra;

            // For example, location "abc" and path "/x/y" give the body "abc( /x/y )".
            String body = String.format("%s( %s )", attachment.location, info.path);

            // 更新本地的 数据库文件
            WifiMessage$Sms.updateResourceId(attachment.attachmentId, attachment.thumbnail, context);
            WifiMessage$Sms.updateExtension(attachment.attachmentId, attachment.extension, context);
            WifiMessage$Sms.updateLocalPath(attachment.attachmentId, attachment.title, context);
            WifiMessage$Sms.updateBody(messageId, body, context);

            // 发送文件到服务器
            MLServiceClient.sendAttachmentMessage(body, buddy, String.valueOf(messageId), attachment, mediaType,
                    groupId > 0, this.original, null, context);
            com.xiaomi.push.service.stats.MetricsReporter.onMessageSent(String.valueOf(messageId));
            // Only media type 2 gets a thumbnail. It is built from the local file in title, at a
            // path derived from the file name of the server host.
            if (2 == mediaType) {
                AttachmentUtils.createThumbnail(context, attachment.title,
                        AttachmentUtils.getThumbnailPath(CommonUtils.toFileName(attachment.thumbnail)));
            }
            MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local"));
            return true;
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
            MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_Local"));
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return false;
    }

    /**
     * 显示上传图片的结果
     */
    public void showUploadResult(Boolean result) {
        // The result is unboxed here, so a null Boolean would throw. The end-to-end timing is
        // logged whether the upload succeeded or failed.
        if (!result) {
            Toast.makeText(context, R.string.upload_image_fail, Toast.LENGTH_SHORT).show();
        }
        MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_E2E"));
    }

    /**
     * Asynctask 调用uploadImage 实施上传图片
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadImage(params);
    }

    @Override
    public void onPostExecute(Boolean result) {
        showUploadResult(result);
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before doInBackground and starts the end-to-end timer that
        // showUploadResult reads.
        PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Upload_ImageMessage_E2E");
    }
}
