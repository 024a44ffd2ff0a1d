/*
 * Sends chat content from the client: file and URI attachments, re-sent attachment messages, plain
 * text, locations and local tips, plus a hand-off to the system SMS app. Attachment sends resolve
 * a file path and MIME type, build an Attachment and pass it to an ImageUploadTask. Text, location
 * and re-sent attachment sends first insert an outgoing row through WifiMessage$Sms.insertMessage
 * and then pass the new row id, as a string, to MLServiceClient, so the local row exists before
 * the network call. In the text and location sends, a groupId of zero or less selects a one-to-one
 * chat with buddyId, and a positive groupId selects the group's account instead.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.ImageUploadTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Declared abstract and holding only static methods, so callers use it without an instance.
 */
public abstract class SmsUtils {
    /**
     * paths[0] is the local file path and paths[1] the MIME type given to MediaTypes.getMediaType;
     * a null result or media type 4 ends the call with nothing sent and nothing logged.
     */
    public static void sendUriAttachment(long buddyId, long groupId, int type, int imageLevel, Uri uri, boolean connAvail, Context context) {
        String[] paths = AttachmentUtil.resolveUriPaths(context, type, uri);
        if (paths != null) {
            if (MediaTypes.getMediaType(paths[1]) != 4) {
                File f = new File(paths[0]);
                String name = f.getName();
                // File.length() returns 0 for a missing file, so such a file gets size 0 here
                // rather than being rejected.
                Attachment attachment = new Attachment(paths[1], name, null, paths[0], f.length(), 0);
                // imageLevel goes to executeAttachmentSend as the send mode.
                executeAttachmentSend(null, buddyId, groupId, type, imageLevel, attachment, connAvail, context);
            }
        }
    }

    /**
     * Works like sendUriAttachment but resolves a plain file path, and, unlike it, logs when
     * resolution fails.
     */
    public static void sendPathAttachment(long buddyId, long groupId, int type, int mode, String path, boolean connAvail, Context context) {
        String[] paths = AttachmentUtil.resolveFilePaths(type, path);
        if (paths != null) {
            if (MediaTypes.getMediaType(paths[1]) != 4) {
                File f = new File(paths[0]);
                String name = f.getName();
                Attachment attachment = new Attachment(paths[1], name, null, paths[0], f.length(), 0);
                executeAttachmentSend(null, buddyId, groupId, type, mode, attachment, connAvail, context);
            }
        }
        else {
            // Type and path are joined with no separator, so type 2 and path /a.jpg log as
            // 2/a.jpg.
            MyLog.logError("failed to get the attachment info: "  + type +  path);
        }
    }

    /**
     * Re-sends a stored attachment message. If the original row was sent at most seven days ago,
     * the same attachment goes out under a new row; otherwise the thumbnail is looked up with
     * MediaTypes.fetchResourceInfo and, when that finds nothing, the file is uploaded again from
     * its local path.
     */
    public static void sendSmsWithAttachment(long buddyId, long groupId, long messageId, String body, int mode, String account, Context context) {
        // The message must have an attachment, since every path below reads its fields.
        Attachment attachment = WifiMessage$Sms.getAttachmentByExtId(messageId, context);
        long beginTime = System.currentTimeMillis();
        long insertTime = WifiMessage$Sms.getSentTime(messageId, context);
        boolean deleteForgot = false;
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int. A zero or future
        // insert time goes to the else branch: a row sent 3 days ago is reused as is, one sent 8
        // days ago is checked.
        if (insertTime != 0 && insertTime < beginTime && beginTime - insertTime <= 7 * 24 * 60 * 60 * 1000) {
            deleteForgot = false;
        }
        else {
            try {
                // fetchResourceInfo runs before the isEmpty test, so an empty thumbnail is still
                // passed to it; a null lookup result or an empty thumbnail marks the attachment
                // for a fresh upload.
                if (MediaTypes.fetchResourceInfo(context, attachment.thumbnail) == null || TextUtils.isEmpty(attachment.thumbnail)) {
                    deleteForgot = true;
                }
            }
            catch (MalformedURLException e) {
                MyLog.logException(e);
            }
            catch (IOException e) {
                MyLog.logException(e);
            }
            catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        if (deleteForgot) {
            // attachment.title is used as the file path; mode becomes sendPathAttachment's type, 0
            // its mode, and connAvail is forced true. No row is inserted on this path.
            sendPathAttachment(buddyId, groupId, mode, 0, attachment.title, true, context);
            return;
        }
        // Reset before insertMessage reads the attachment, so the new row is stored with
        // attachment id 0 rather than the original's id.
        attachment.attachmentId = 0;
        MessageData data = new MessageData(body, false, true,
                1, beginTime, beginTime, buddyId, null, groupId, mode, attachment, 0, 0, null);
        // messageId now holds the new row's id, and that id, not the original one, is what
        // MLServiceClient receives.
        messageId = WifiMessage$Sms.insertMessage(data, context);
        // The group flag comes from the account string, not from groupId.
        MLServiceClient.sendAttachmentMessage(body, account, String.valueOf(messageId), attachment,
                mode, JIDUtils.isGroupJid(account), true, null, context);
    }

    public static void sendFileAttachment(long buddyId, long groupId, String path, int type, boolean connAvail, Context context) {
        String[] paths = AttachmentUtil.resolveFilePaths(10, path);
        if (paths != null) {
            File f = new File(paths[0]);
            String name = f.getName();
            Attachment attachment = new Attachment(paths[1], name, null, paths[0], f.length(), 0, type);
            executeAttachmentSend(null, buddyId, groupId, 10, 0, attachment, connAvail, context);
        }
        else {
            MyLog.logError("failed to get the attachment info: " + 10 + path);
        }
    }

    /**
     * Opens the platform's compose screen through ACTION_SENDTO with an sms: URI and the sms_body
     * extra; nothing is stored. Does nothing when account is empty or XiaoMiAccount.getInstance
     * returns null.
     */
    public static void sendSms(Context context, String account, String body) {
        if (account.length() > 0 &&
                XiaoMiAccount.getInstance(context) != null) {
            Uri uri = Uri.fromParts("sms", account, null);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

            intent.putExtra("sms_body", body);
            context.startActivity(intent);
        }
    }

    /**
     * The precise coordinates are appended only when preciseLongitude is in [-180, 180]
     * and preciseLatitude is in [-90, 90].
     */
    public static void sendLocation(String body, long buddyId, long groupId, double longitude, double latitude,
                                    double preciseLongitude, double preciseLatitude, boolean connAvail, Context context) {
        String account = null;
        long messageId = 0;
        boolean isGroup = false;
        long beginTime = System.currentTimeMillis();
        // Coordinates are joined by underscores: longitude 116.3 and latitude 39.9 give
        // 116.3_39.9, and precise values 116.31 and 39.91 extend it to 116.3_39.9_116.31_39.91.
        StringBuffer mediaKey = new StringBuffer().append(longitude).append("_")
                .append(latitude);
        // Every comparison with NaN is false, so NaN precise values are left out, as out-of-range
        // ones are.
        if (preciseLongitude <= 180 && preciseLongitude >= -180 && preciseLatitude <= 90 && preciseLatitude >= -90) {
            mediaKey.append("_").append(preciseLongitude).append("_");
            mediaKey.append(preciseLatitude);
        }
        // The coordinate key is passed as the second constructor argument; no MIME type or file
        // path is set.
        Attachment attachment = new Attachment(null, mediaKey.toString(), null, null, 0, 0);
        // groupId <= 0 means one-to-one with buddyId, stored with target 0. Otherwise groupId
        // is a group.
        if (groupId <= 0) {
            // buddyId is cast to int for this lookup, so only its low 32 bits are used.
            account = WifiMessage$Buddy.getAccountNameById((int) buddyId, context);
            // Both branches store the message with type 6.
            MessageData data = new MessageData(body, false, true,
                    1, beginTime, beginTime, buddyId, null, 0, 6, attachment, 0, 0, null);
            messageId = WifiMessage$Sms.insertMessage(data, context);
        }
        else {
            account = JIDUtils.toGroupJid(WifiMessage$Buddy.getAccountNameById((int) groupId, context));
            messageId = WifiMessage$Sms.insertMessage(new MessageData(body, false, true,
                    1, beginTime, beginTime, buddyId, null, groupId, 6, attachment, 0, 0, null), context);
            // isGroup tells MLServiceClient that account is a group JID.
            isGroup = true;
        }
        MLServiceClient.sendLocationMessage(body, account, String.valueOf(messageId), attachment, isGroup, connAvail, context);
    }

    /**
     * Builds an ImageUploadTask from the ids, media type, send mode, connection flag and
     * attachment and starts it with execute(); the sending work runs in that task.
     */
    private static void executeAttachmentSend(String accountId, long buddyId, long groupId, int mediaType, int sendMode, Attachment attachment, boolean connAvail, Context context) {
        new ImageUploadTask(context, buddyId, groupId, mediaType, sendMode, connAvail, attachment).execute();
    }

    /**
     * Text messages are stored with type 1.
     */
    public static void sendChatMessage(String body, long buddyId, long groupId, boolean connAvail, Context context) {
        long beginTime = System.currentTimeMillis();
        long messageId = 0;
        String account = null;
        // groupId <= 0 is a one-to-one chat. Otherwise the buddy must be a group for a row to be
        // inserted.
        if (groupId <= 0) {
            account = WifiMessage$Buddy.getAccountNameById(buddyId, context);
            MessageData data = new MessageData(body, false, true,
                    1, beginTime, beginTime, buddyId, null, 0, 1, null, 0, 0, null);
            messageId = WifiMessage$Sms.insertMessage(data, context);
        }
        else {
            account = WifiMessage$Buddy.getAccountNameById(groupId, context);
            // When the group's buddy is missing from BuddyCache or is not a group, no row is
            // inserted and the plain account name goes out with message id 0.
            BuddyEntry be = BuddyCache.getByAccount(account, context);
            if (be != null && be.isGroup()) {
                if (be.isMuc()) {
                    // Multi-user chats get no local row here; the message is sent with id 0.
                    account = JIDUtils.toMucJid(account);
                    messageId = 0;
                }
                else {
                    account = JIDUtils.toGroupJid(account);
                    messageId = WifiMessage$Sms.insertMessage(new MessageData(body, false, true,
                            1, beginTime, beginTime, buddyId, null, groupId, 1, null, 0, 0, null), context);
                }
            }
        }
        // The group flag is groupId > 0 even when the buddy is not a group.
        MLServiceClient.sendChatTextMessage(body, account, String.valueOf(messageId), groupId > 0, connAvail, context);
        // Reports the id as a string, so multi-user and unmatched group sends report 0.
        com.xiaomi.push.service.stats.MetricsReporter.onMessageSent(String.valueOf(messageId));
    }

    /**
     * Stores text as a local system tip (type 15) in the chat of buddyId at time, read or unread;
     * nothing is sent.
     */
    public static void insertLocalTip(String text, long buddyId, long time, boolean read, Context context) {
        // Both timestamps are set to time and the group target is 0, so the tip lands in buddyId's
        // one-to-one chat.
        WifiMessage$Sms.insertMessage(new MessageData(text, true, read, 0, time, time, buddyId, null, 0, 15, null, 0, 0, null), context);
    }
}
