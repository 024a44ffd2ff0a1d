/*
 * Records voice for a buddy and sends stored voice messages. As an AudioRecorder subclass, it
 * starts an AudioUploadThread when recording begins, for any buddy that is not a customer-service
 * account. The static sendMessage needs only a message id. It loads the attachment, type and sent
 * time from the message store. If a resource id is present it sends at once. Otherwise it uploads
 * the file, stores the new id and body, and then sends.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public abstract class PPLSendTask extends com.xiaomi.channel.common.audio.AudioRecorder {
    boolean cancelled = false;

    BuddyEntry buddy;

    /**
     * 未上传的语音超过该时间后不再自动发送
     */
    private static final long SHORT_WAIT_MS = 15 * 60 * 1000L;

    /**
     * Eight hours (28,800,000 ms). This limit replaces SHORT_WAIT_MS when Wi-Fi is connected.
     */
    private static final long LONG_WAIT_MS = 8 * 60 * 60 * 1000L;

    public PPLSendTask(Context context, Handler handler, BuddyEntry buddy) {
        // Passes a timeout of 60000 through to the recorder.
        this(context, 60000, handler, buddy);
    }

    public PPLSendTask(Context context, int timeOut, Handler handler, BuddyEntry buddy) {
        super(context, timeOut, handler);
        this.buddy = buddy;
    }

    /**
     * Sends a stored voice message. If the attachment already has a resource id, only the message
     * goes out. Otherwise the file is uploaded first, and the new resource id is saved before
     * sending.
     * Without a network nothing happens, and errors are only logged.
     */
    public static void sendMessage(Context context, String promptFrom, String to, long messageId,
            boolean resend) {
        // A null or empty recipient ends the call before any lookup in the message store.
        if (TextUtils.isEmpty(to)) {
            MyLog.info("try to send msg to null");
            return;
        }
        Attachment mAttachment = com.xiaomi.channel.providers.WifiMessage$Sms.getAttachmentByExtId(
                messageId, context);
        int messageType = com.xiaomi.channel.providers.WifiMessage$Sms.getType(messageId, context);
        long timeStamp = com.xiaomi.channel.providers.WifiMessage$Sms.getSentTime(messageId, context);
        // An attachment with no title counts as missing, and nothing is sent.
        if (mAttachment == null || mAttachment.title == null) {
            return;
        }
        try {
            NetworkTaskInfo info = null;
            if (CommonUtils.isNetworkAvailable(context)) {

                    // if has resource id,uploaded audio file previously, otherwise need
                    // to
                    // upload
                    if (!TextUtils.isEmpty(mAttachment.thumbnail)) {
                        // This path always passes true in the resend position and sends the
                        // caller's promptFrom text. The upload path passes the caller's resend
                        // value and sends the rebuilt body instead.
                        MLServiceClient.sendPplAttachmentMessage(promptFrom, to,
                                String.valueOf(messageId), mAttachment, messageType,
                                JIDUtils.isGroupJid(to), true, null, context);
                    } else {
                        // Example: a message sent 20 minutes ago over mobile data passes the
                        // 15-minute limit and is skipped when resend is false. Over Wi-Fi the
                        // 8-hour limit applies, so the same message is uploaded.
                        long expiredTime = SHORT_WAIT_MS;
                        if (CommonUtils.isWifiConnected(context)) {
                            expiredTime = LONG_WAIT_MS;
                        }
                        // A resend skips the age check, so an old message can still be uploaded
                        // when asked for.
                        if (!resend) {
                            if ((System.currentTimeMillis() - timeStamp)
                                    > expiredTime) {
                                return;
                            }
                        }
                        // The upload is addressed to the recipient's full JID, wrapped in a
                        // one-element array.
                        info = AttachmentUtils.uploadAttachment(
                                context, new String[]{JIDUtils.getFullJid(to)},
                                mAttachment);

                        // A null upload result leaves the message unsent and its resource id
                        // empty, so a later call will try the upload again.
                        if (info != null) {
                            // The upload's host value becomes the resource id, kept in the
                            // thumbnail field that the first branch tests.
                            mAttachment.thumbnail = info.host;

                            // The resource id is stored before sending, so a retry can take the
                            // already-uploaded path.
                            com.xiaomi.channel.providers.WifiMessage$Sms
                                    .updateAttachment(mAttachment,
                                            context);
                            com.xiaomi.channel.providers.WifiMessage$Sms
                                    .updateResourceId(mAttachment.attachmentId,
                                            info.host,
                                            context);
                            // The body becomes the location followed by the upload path in
                            // parentheses. For example, location "Park" and path "abc" give "Park(
                            // abc )". This text replaces the stored body and is sent in place of
                            // promptFrom.
                            String text = mAttachment.location;
                            if (info != null) {
                                text = String.format("%s( %s )",
                                        mAttachment.location, info.path);
                            }
                            com.xiaomi.channel.providers.WifiMessage$Sms.updateBody(
                                    messageId, text, context);
                            MLServiceClient.sendPplAttachmentMessage(text, to,
                                    String.valueOf(messageId),
                                    mAttachment, messageType, JIDUtils.isGroupJid(to), resend, null, context);
                        }

                    }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }

    }

    @Override
    public void onRecordStart() {
        // 客服账号不走语音上传
        if (!MiliaoCustomerService.isCustomerService(buddy.accountId)) {
            // The thread is given this recorder, its worker, the buddy and the recording's file
            // path at the moment recording starts.
            AudioUploadThread uploadThread = new AudioUploadThread(
                    this, context, worker, buddy, getFilePath());
            uploadThread.start();
        }

    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

}
