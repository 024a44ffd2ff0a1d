/*
 * Resends outgoing messages that did not get through, in the background. Each intent is handled on
 * the IntentService worker thread and runs two passes in order: outbox rows are resent as chat
 * messages, then stored outbound messages with outbound_status 1 are resent by type if they are at
 * most fifteen minutes old. Media messages go through resendMessage, which either resends an
 * attachment that already has a thumbnail or uploads it first and rewrites the body.
 * resendMessageById resolves a single stored message and feeds it to that path.
 */
package com.xiaomi.channel.tongUi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.OutboxMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.bigGroup.MucMessageCache;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;
import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel.voice.VoiceSendTaskBase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.json.JSONException;

public class ResendMessageService extends IntentService {
    /**
     * Fifteen minutes, i.e. 900,000 ms. Messages whose sent time lies further back are not resent
     * or re-uploaded, unless resendMessage is called with ignoreRetryTime.
     */
    private static final long RESEND_WINDOW_MILLIS = 15 * 60 * 1000;

    public ResendMessageService() {
        super("ResendMessageService");
    }

    /**
     * Queries every outbox column with no filter. The cursor is closed in finally, even if a send
     * throws.
     */
    private static void resendPendingOutbox(Context context) {
        Cursor cursor = context.getContentResolver().query(OutboxMessage.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            int columnBody = cursor.getColumnIndex("body");
            int columnPacketId = cursor.getColumnIndex("packet_id");
            int columnAccountName = cursor.getColumnIndex("ACCOUNT_NAME");
            int columnExtensionElementName = cursor.getColumnIndex("extension_element_name");
            int columnExtensionIdAttribute = cursor.getColumnIndex("extension_id_attribute");
            int columnExtensionNamespace = cursor.getColumnIndex("extension_namespace");
            if (cursor.getCount() > 0) {
                MyLog.info(String.format("总共有%s个消息未发送出去，重试发送",cursor.getCount()));
            }
            if (cursor.moveToFirst()) {
                do {
                    String body = cursor.getString(columnBody);
                    String accountName = cursor.getString(columnAccountName);
                    String packetId = cursor.getString(columnPacketId);
                    String extElementName = cursor.getString(columnExtensionElementName);
                    String extIdValue = cursor.getString(columnExtensionIdAttribute);
                    String extNamespace = cursor.getString(columnExtensionNamespace);
                    ArrayList<CommonPacketExtension> extensionList = new ArrayList<CommonPacketExtension>();
                    // Rows whose extension element is "attachment" are skipped. For the rest, a
                    // non-empty element name is rebuilt as one extension carrying an "id"
                    // attribute, while a null or empty name sends the body with no extension.
                    if (!"attachment".equals(extElementName)) {
                        if (!TextUtils.isEmpty(extElementName)) {
                            extensionList.add(new CommonPacketExtension(extElementName, extNamespace,
                                        "id", extIdValue));
                        }
                        MLServiceClient.sendChatMessage("chat", body, accountName,
                                packetId, extensionList, false, false, context);
                    }
                } while (cursor.moveToNext());

            }
        }
        finally {
            cursor.close();
        }

    }

    /**
     * Loads one stored message by _id and resolves its recipient before handing off to
     * resendMessage. Nothing happens when no row matches.
     */
    public static void resendMessageById(Context context, long msgId, boolean ignoreRetryTime) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(msgId) };
        String[] projection = new String[] { "body", "sender_id",
                    "multi_sender_id", "type" };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, projection,
                        selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes follow the projection order: 0 body, 1 sender_id, 2
                // multi_sender_id, 3 type.
                int peerId = cursor.getInt(1);
                int groupId = cursor.getInt(2);
                int msgType = cursor.getInt(3);
                String body = cursor.getString(0);
                // Only audio and image messages are expected on this path.
                CommonUtils.assertTrue(MediaTypeChecker.isAudioType(msgType) || MediaTypeChecker.isImageType(msgType));
                String peer = null;
                // A positive sender id is looked up as a buddy; otherwise the multi-sender id is
                // looked up and converted to a group JID.
                if (peerId > 0) {
                    peer = WifiMessage$Buddy.getAccountNameById(peerId, context);
                }
                else {
                    peer = WifiMessage$Buddy.getAccountNameById(groupId, context);
                    peer = JIDUtils.toGroupJid(peer);
                }
                if (TextUtils.isEmpty(peer)) {
                    MyLog.info(String.format("无法找到buddy(%d)的JID",peerId));

                }
                else {
                    resendMessage(context, body, peer, msgId, ignoreRetryTime);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resends a message whose content is an attachment. A MUC message must be present in
     * MucMessageCache, whose copy supplies the attachment. Nothing is sent if there is no
     * attachment URL or no network.
     */
    public static void resendMessage(Context context, String body,
                String peer, long msgId, boolean ignoreRetryTime) {
        if (TextUtils.isEmpty(peer)) {
            MyLog.info("try to send msg to null");
            return;
        }
        Attachment attachment = WifiMessage$Sms.getAttachmentByExtId(msgId, context);
        boolean isMuc = JIDUtils.isMucJid(peer);
        MucMessage mucMessage = null;
        int messageType = WifiMessage$Sms.getType(msgId, context);
        String peerId = JIDUtils.getNode(peer);
        if (isMuc) {
            mucMessage = MucMessageCache.getInstance().getMessageById(msgId);
            if (mucMessage == null) {
                MyLog.error(new Exception("缓存中没有该条大群消息，不能重发！"));
                return;
            }
            attachment = mucMessage.getAttachment();
        }

        // Holds the value from getSentTimeOrDefault; the window check below subtracts it from the
        // current time.
        long duration = WifiMessage$Sms.getSentTimeOrDefault(msgId, context);
        // Messages of type 23 go through sendPplAttachmentMessage instead of
        // sendAttachmentMessage.
        boolean isPPlType = WifiMessage$Sms.getType(msgId, context) == 23;
        if (attachment != null && (attachment.url != null)) {
            try {
                if (CommonUtils.isNetworkAvailable(context)) {
                    // A non-empty thumbnail means the message is resent without re-uploading. This
                    // branch does not check the resend window.
                    if (!TextUtils.isEmpty(attachment.thumbnail)) {
                        if (JIDUtils.isMucJid(peer)) {
                            MucMessageProcessor.getInstance(context).postSendMessage(mucMessage);
                        }
                        else if (isPPlType) {
                            MLServiceClient.sendPplAttachmentMessage(body, peer, String.valueOf(msgId), attachment, messageType, JIDUtils.isGroupJid(peer),
                                    ignoreRetryTime, null, context);
                        } else {
                            MLServiceClient.sendAttachmentMessage(body, peer, String.valueOf(msgId), attachment,
                                        messageType, JIDUtils.isGroupJid(peer), false, null, context);
                        }
                    }
                    else if (ignoreRetryTime || (System.currentTimeMillis()- duration) <= RESEND_WINDOW_MILLIS) {
                        NetworkTaskInfo info = AttachmentUtils.uploadAttachment(context, new String[] { peerId }, attachment);
                        // With a null upload result, nothing is updated or sent.
                        if (info != null) {
                            // The upload's host and extra become the attachment's thumbnail and
                            // extension, and both are persisted by attachmentId before the message
                            // is sent.
                            attachment.thumbnail = info.host;
                            attachment.extension = info.extra;
                            WifiMessage$Sms.updateResourceId(attachment.attachmentId, attachment.thumbnail, context);
                            WifiMessage$Sms.updateExtension(attachment.attachmentId, info.extra, context);
                            if (MediaTypeChecker.isImageType(messageType)) {
                                AttachmentUtils.createThumbnail(context, attachment.title, AttachmentUtils.getThumbnailPath(CommonUtils.toLocalPath(attachment.thumbnail)));
                            }
                            // The body is rebuilt as the attachment location followed by the
                            // upload path in parentheses, as "location( path )".
                            body = attachment.location;
                            if (info != null) {
                                body = String.format("%s( %s )", attachment.location, info.path);

                            }
                            // MUC messages carry the new body in the cached MucMessage and are
                            // posted through MucMessageProcessor; other messages also store it
                            // with updateBody.
                            if (isMuc) {
                                mucMessage.setBody(body);
                                MucMessageProcessor.getInstance(context).postSendMessage(mucMessage);
                            }
                            else if (isPPlType) {
                                WifiMessage$Sms.updateBody(msgId, body, context);
                                MLServiceClient.sendPplAttachmentMessage(body, peer, String.valueOf(msgId), attachment, messageType, JIDUtils.isGroupJid(peer),
                                        ignoreRetryTime, null, context);
                            } else {
                                WifiMessage$Sms.updateBody(msgId, body, context);
                                MLServiceClient.sendAttachmentMessage(body, peer, String.valueOf(msgId), attachment, messageType, JIDUtils.isGroupJid(peer),
                                        ignoreRetryTime, null, context);
                            }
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
    }

    /**
     * Resends messages with is_inbound 0 and outbound_status 1. A row is skipped when its type is
     * excluded, when it has neither a positive sender id nor a positive group id, when
     * VoiceSendTaskBase reports it pending, or when it is older than the window.
     */
    private static void resendUnacknowledged(Context context) {
        String selection = "is_inbound= ? AND outbound_status = ?";
        String[] selectionArgs = new String[] { "0",
                String.valueOf(1) };
        String[] projection = new String[] { "_id", "body", "sender_id",
                    "multi_sender_id", "type", "application_mes_id",
                    "sent_time" };

        Cursor unAckedCursor = null;
        try {
            unAckedCursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, projection,
                        selection, selectionArgs, null);
            MyLog.info(String.format("开始检查无回执的消息"));
            // Logged only when a cursor was returned.
            if (unAckedCursor != null) {
                MyLog.info(String.format("有%d个待发无回执的消息需要重新发送", unAckedCursor.getCount()));
            }

            if (unAckedCursor != null && unAckedCursor.moveToFirst()) {
                do {
                    // Indexes follow the projection order: 0 _id, 1 body, 2 sender_id, 3
                    // multi_sender_id, 4 type, 6 sent_time.
                    long id = unAckedCursor.getLong(0);
                    String body = unAckedCursor.getString(1);
                    int peerId = unAckedCursor.getInt(2);
                    int groupId = unAckedCursor.getInt(3);
                    int msgType = unAckedCursor.getInt(4);
                    long timestamp = unAckedCursor.getLong(6);
                    // Inside a do-while, continue jumps to the moveToNext condition, so every
                    // skipped row still advances the cursor.
                    if (MediaTypeChecker.isExcludedFromResend(msgType)) {
                        continue;
                    }
                    if (peerId <= 0 && groupId <= 0) {
                        MyLog.info("peerId and groupId are not positive neither");
                        continue;
                    }
                    if (VoiceSendTaskBase.isPendingMessage(id)) {
                        continue;
                    }

                    long currentTime = System.currentTimeMillis();
                    // This is the same 15-minute window as in resendMessage, with no override; a
                    // message sent 16 minutes ago (960,000 ms) is left unsent.
                    if ((currentTime - timestamp) <= RESEND_WINDOW_MILLIS) {
                        String peer = null;
                        if (peerId > 0) {
                            peer = WifiMessage$Buddy.getAccountNameById(peerId, context);
                        }
                        else {
                            String groupNode = WifiMessage$Buddy.getAccountNameById(groupId, context);
                            try {
                                peer = JIDUtils.toGroupJid(groupNode);
                            } catch (IllegalArgumentException e) {
                                MyLog.error(e);
                                // A bad group JID skips only this row; the pass continues.
                                continue;
                            }
                        }
                        if (TextUtils.isEmpty(peer)) {
                            MyLog.info(String.format("无法找到buddy(%d)的JID", peerId));
                            continue;
                        }
                        // messages of type 16 are not resent here
                        if (msgType == 16) {
                            continue;
                        }
                        // Type 6 is sent as a location message using the attachment found by
                        // resource id; if there is none, the row is skipped.
                        if (msgType == 6) {
                            Attachment attachment =
                                        AttachmentUtils.getAttachmentByResId(id, context);
                            if (attachment != null) {
                                // A non-zero groupId is passed as the group flag.
                                MLServiceClient.sendLocationMessage(body, peer,
                                            String.valueOf(id), attachment, groupId != 0,
                                            false, context);
                            }
                        }
                        else if (AttachmentUtils.isMediaType(msgType)) {
                            // Media rows reuse resendMessage with ignoreRetryTime false, since the
                            // window was already checked above.
                            resendMessage(context, body, peer, id, false);
                        }
                        else {
                            MyLog.info(String.format("重新发送消息(%d)", id));
                            MLServiceClient.sendChatTextMessage(body, peer,
                                            String.valueOf(id), groupId != 0, false, context);
                            // In this pass, only plain text resends are recorded in the message
                            // statistics.
                            DebugLogUtils.recordMessageStat(context, 1);
                        }
                    }
                } while (unAckedCursor.moveToNext());

            }
        }
        finally {
            if (unAckedCursor != null) {
                unAckedCursor.close();
            }
        }

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The outbox pass runs before the pass over unacknowledged messages. Both run
        // synchronously on the worker thread, one intent at a time.
        resendPendingOutbox(this);
        resendUnacknowledged(this);
    }
}
