/*
 * Turns incoming XMPP message packets into stored chat messages, reminders, group notices,
 * delivery-status updates and broadcasts for other app components. processMessage is the entry
 * point: it routes by packet type to the pairing-chat path, ack handling, alerts, the peer path,
 * or the MUC processor. processPeerMessage then scans the packet's extensions and hands off to
 * chat, group, alert, push, VoIP or composing handlers. Handlers mostly record results rather than
 * act on them: messages go to pendingMessages, acks to ackQueue, pop-ups to pendingPopBuddyIds or
 * pendingPopIntents, and one NotificationData is overwritten in place. All four collections are
 * passed in by the owner, which drains them. Two static maps shared by every instance skip
 * repeated packet ids until removeAckedMessages clears them.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.c.LocationInfo;
import com.xiaomi.channel.common.c.StorageUtils;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.ISO8601DateParser;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.data.OpenApplication;
import com.xiaomi.channel.data.OpenApplication2;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.openApp.DownloadMode;
import com.xiaomi.channel.openApp.DownloadStatus;
import com.xiaomi.channel.openApp.PayloadManager;
import com.xiaomi.channel.ppl.PPLComposeActivity;
import com.xiaomi.channel.ppl.PplManager;
import com.xiaomi.channel.providers.OutboxMessage;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.VoipMsgReceiverService;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.sixin.SixinManager;
import com.xiaomi.channel.ui.ComposeMessageActivity;
import com.xiaomi.channel.ui.ConversationListActivity;
import com.xiaomi.channel.ui.NotificationCenterActivity;
import com.xiaomi.channel.ui.PopMessageActivity;
import com.xiaomi.channel.ui.PopRemindActivity;
import com.xiaomi.channel.ui.WallListActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;
import com.xiaomi.channel.util.AutoDownloadTask;
import com.xiaomi.channel.util.DDXCDownloadThread;
import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;
import com.xiaomi.push.service.stats.MetricsReporter;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Utils;
import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class XmppMessageProcessor {
    private static final int AUTO_DOWNLOAD_LIMIT = 30;
    /**
     * Caller-owned queue of messages that this class builds but mostly does not write to the
     * database itself. handleAckMessage looks here first, so an ack that arrives before the owner
     * stores a message can still change its status in memory.
     */
    private final Vector<MessageData> pendingMessages;
    /**
     * Context given at construction. Most handlers use its application context for lookups and
     * broadcasts.
     */
    final Context appContext;
    /**
     * Caller-owned queue of acknowledgements to send back. Each handled chat, pairing-chat, push
     * and verb-carrying group packet adds exactly one entry; an entry's type is "received" or
     * "sent".
     */
    private final Vector<XmppMessageProcessor$AckData> ackQueue;
    /**
     * Counts audio auto-downloads started while processing delayed (offline) messages on this
     * instance. It is compared against 30 and is only ever incremented in this class.
     */
    private int autoDownloadCount = 0;

    /**
     * Buddy ids whose pop-up is postponed, either because a phone call is active or because the
     * pop-up activity is already showing. The owner decides when to replay them.
     */
    private final Vector<Integer> pendingPopBuddyIds;
    /**
     * Ready-made pop-up activity intents for the owner to start later. Every intent added here
     * carries FLAG_ACTIVITY_NEW_TASK because it is launched from a non-activity context.
     */
    private final Vector<Intent> pendingPopIntents;

    /**
     * Used as a set: the key is a peer packet id and the value is a placeholder object. Being
     * static, it spans all instances, so a packet redelivered to a new processor is still
     * recognised until removeAckedMessages drops its id.
     */
    private static ConcurrentHashMap<String, Object> processedMsgIds = new ConcurrentHashMap();
    /**
     * Same role as processedMsgIds, but only processGroupMessage reads and fills it.
     */
    private static ConcurrentHashMap<String, Object> processedGroupMsgIds = new ConcurrentHashMap();
    static String pendingPayload = null;
    static long lastReceivedTime;
    /**
     * One object reused by all handlers and created lazily. Each notifying message overwrites
     * type, title, content, buddyId and similar fields, so only the latest message in a batch is
     * described. Fields a handler does not set keep earlier values; for example, highPriority set
     * by a pairing path stays true for later chat messages.
     */
    protected XmppMessageProcessor$NotificationData notificationData;
    /**
     * Static listener registry shared by all instances and changed only through
     * addProgressListener and removeProgressListener.
     */
    static List<TransferListener> progressListeners = new ArrayList();

    /**
     * Keeps references to the caller's vectors rather than copies, so everything this processor
     * appends is immediately visible to the owner.
     */
    public XmppMessageProcessor(Context context, Vector<Integer> pendingPopBuddyIds, Vector<Intent> pendingPopIntents, Vector<MessageData> pendingMessages, Vector<XmppMessageProcessor$AckData> ackQueue) {
        this.appContext = context;
        this.pendingPopBuddyIds = pendingPopBuddyIds;
        this.pendingPopIntents = pendingPopIntents;
        this.pendingMessages = pendingMessages;
        this.ackQueue = ackQueue;
    }

    /**
     * Stores an alarm-style reminder as a remind row, queues a matching chat message, and
     * schedules the alarm when reminders are accepted. groupId above zero selects the group path;
     * otherwise direction is worked out from the from and to accounts. Returns the new remind row
     * id, or -1 when the packet is a duplicate, the type is not "alarm", or the alarm child is
     * missing. buddyId feeds only the queued MessageData; the remind row uses the bid computed
     * here.
     */
    private long processRemindMessage(String packetId, String from, String to, String body, long time, long buddyId, long groupId, CommonPacketExtension ext, Context context) {
        long smsId = -1L;
        String type = null;
        long bid = -1L;
        boolean remindToggleStatus = true;
        boolean isInbound = true;
        String myXiaoMiId = XiaoMiJID.getAccountId(context);
        // Group reminders follow the group preference and link to the group's row id rather than
        // to a person.
        if (groupId > 0L) {
            remindToggleStatus = MLPreferenceUtils.getBoolean(context, "pref_accept_group_remind_enable", true);
            type = "group";
            bid = groupId;
        } else {
            if (JIDUtils.getAccount(from).equals(myXiaoMiId) && !JIDUtils.getAccount(to).equals(myXiaoMiId)) {
                isInbound = false;
            }

            if (isInbound) {
                type = "single";
                bid = WifiMessage$Buddy.getIdByAccountName(JIDUtils.getAccount(from), context);
                remindToggleStatus = MLPreferenceUtils.getBoolean(context, "pref_accept_single_remind_enable", true);
            } else {
                type = "single";
                bid = WifiMessage$Buddy.getIdByAccountName(JIDUtils.getAccount(to), context);
                remindToggleStatus = false;
            }
        }

        // contains() checks the map's values, so ids already stored as keys by the caller do not stop this
        if (!processedMsgIds.contains(packetId) && !WifiMessage$Sms.existsBySenderAndSmsId(bid, packetId, context)) {
            // The id is recorded before the type check, so a non-alarm packet with this id is
            // still counted as seen.
            processedMsgIds.put(packetId, new Object());
            // Only the "alarm" type is handled; any other value leaves smsId at -1.
            String xmlns = ext.getAttributeValue("type");
            if ("alarm".equalsIgnoreCase(xmlns)) {
                CommonPacketExtension alarmExt = ext.getChildByName("alarm");
                if (alarmExt != null) {
                    ContentValues map = new ContentValues();
                    map.put("_id", ChannelApplication.nextSid(context));
                    // Long.parseLong throws NumberFormatException for a missing or non-numeric
                    // time or repeat attribute, and the exception leaves this method.
                    map.put("remind_time", Long.parseLong(alarmExt.getAttributeValue("time")));
                    map.put("repeat_mode", Long.parseLong(alarmExt.getAttributeValue("repeat")));
                    map.put("remind_status", Integer.valueOf(0));
                    // Stored inverted: 0 when reminders are accepted and 1 when they are not.
                    map.put("is_accepted", Integer.valueOf(remindToggleStatus ? 0 : 1));
                    map.put("buddy_id", bid);
                    map.put("from_or_to", isInbound ? JIDUtils.getAccount(from) : JIDUtils.getAccount(to));
                    CommonPacketExtension attachment = alarmExt.getChildByName("attachment");
                    // With no attachment the reminder is text-only, and its text comes from the
                    // "txt" attribute of the alarm's body child.
                    if (attachment == null) {
                        map.put("remind_text", alarmExt.getChildByName("body").getAttributeValue("txt"));
                        map.put("attachment_id", Integer.valueOf(0));
                    } else {
                        Attachment remindAttachment = this.parseAttachment(attachment);
                        if (remindAttachment != null) {
                            // The attachment row is inserted first so its id can be put in the
                            // remind row; the text is then left empty.
                            long attachmentId = WifiMessage.Att.insertAttachment(remindAttachment, context);
                            map.put("remind_text", "");
                            map.put("attachment_id", attachmentId);
                        } else {
                            // When the attachment cannot be parsed the reminder is still stored,
                            // with a localized error text and attachment id 0.
                            map.put("remind_text", context.getString(R.string.remind_parser_attachment_error));
                            map.put("attachment_id", Integer.valueOf(0));
                        }
                    }

                    long id = WifiMessage$Remind.insertRemindValues(map, context);
                    MessageData msgData = null;
                    long now = System.currentTimeMillis();
                    // Message type is 18 for a text reminder and 19 when an attachment element was
                    // present, even if it failed to parse. The remind row id goes into the
                    // constructor's thirteenth argument, linking the chat entry to the reminder.
                    msgData = new MessageData(body, isInbound, false == isInbound, isInbound ? 0 : 2, time, now, buddyId, packetId, groupId, attachment == null ? 18 : 19, null, 0L, id, null);
                    // Queued for the owner to persist instead of inserted here, unlike the remind
                    // row above.
                    this.pendingMessages.add(msgData);
                    MyLog.info(" received a remind message from " + from + " remindType=" + type + " and " + (attachment == null ? "textRemind" : "audioRemind") + ", remindToggleStatus=" + remindToggleStatus + ", repeatMode=" + map.getAsLong("repeat_mode"));
                    if (remindToggleStatus) {
                        Intent intent = new Intent(context, RemindManagerReceiver.class);
                        intent.setAction("com.xiaomi.channel.add_remind_alarm");
                        intent.setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, id));
                        // RemindManagerReceiver gets the remind row URI, for example the remind
                        // content URI with id 57 appended when the insert returned 57.
                        context.sendBroadcast(intent);
                    }

                    // Callers treat this remind row id as the message id; processChatMessage uses
                    // it to build the pop-remind intent.
                    smsId = id;
                }
            }
        } else {
            MyLog.info("get a duplicated message...");
        }

        return smsId;
    }

    /**
     * Direct-chat entry to processRemindMessage: the buddy id comes from the sender account and
     * groupId 0 forces the person-to-person branch.
     */
    private long processSingleRemindMessage(String packetId, String from, String to, String body, long time, CommonPacketExtension ext, Context context) {
        long bid = WifiMessage$Buddy.getIdByAccountName(JIDUtils.getAccount(from), context);
        return this.processRemindMessage(packetId, from, to, body, time, bid, 0L, ext, context);
    }

    /**
     * Builds an OpenApplication2 from an "application2" element and returns null for any other
     * element name. Text, title and action come from the optional "local" child when present,
     * otherwise from the element itself. The thumbnail is always read from the outer element's
     * "transfer" child.
     */
    protected static OpenApplication2 parseOpenApplication2(CommonPacketExtension ext) {
        OpenApplication2 result = null;
        if ("application2".equals(ext.getElementName())) {
            String id = ext.getAttributeValue("id");
            String appName = ext.getAttributeValue("name");
            String from = ext.getAttributeValue("from");
            String to = ext.getAttributeValue("to");
            CommonPacketExtension local = ext.getChildByName("local");
            if (local == null) {
                local = ext;
            }

            CommonPacketExtension textExt = ((CommonPacketExtension)local).getChildByName("text");
            String text = null;
            if (textExt != null) {
                text = textExt.getText();
            }

            CommonPacketExtension titleExt = ((CommonPacketExtension)local).getChildByName("title");
            String title = null;
            if (titleExt != null) {
                title = titleExt.getText();
            }

            CommonPacketExtension actionExt = ((CommonPacketExtension)local).getChildByName("action");
            String link = null;
            String data = null;
            String actionTitle = null;
            if (actionExt != null) {
                // link, data and actionTitle stay null when there is no action child, and
                // OpenApplication2 receives them as null.
                link = actionExt.getAttributeValue("link");
                data = actionExt.getAttributeValue("data");
                actionTitle = actionExt.getAttributeValue("title");
            }

            CommonPacketExtension thumbExt = ext.getChildByName("transfer");
            String thumb = null;
            if (thumbExt != null) {
                thumb = thumbExt.getContent();
            }

            result = new OpenApplication2(id, appName, text, title, link, data, actionTitle, thumb, null, from, to);
        }

        return result;
    }

    /**
     * Produces the location string kept with a location message: longitude and latitude joined by
     * "_", then the cached place's title and address when StorageUtils has one. For example,
     * "116.3" and "39.9" give "116.3_39.9" with no cache hit, or "116.3_39.9_T_A" with title T and
     * address A. The query takes latitude before longitude. Double.parseDouble throws for null or
     * non-numeric input.
     */
    public static String buildLocationKey(Context context, String longitude, String latitude) {
        Double longitudeVal = Double.parseDouble(longitude);
        Double latitudeVal = Double.parseDouble(latitude);
        LocationInfo li = StorageUtils.queryLocation(context, latitudeVal, longitudeVal);
        StringBuffer locationKey = new StringBuffer();
        locationKey.append(longitude);
        locationKey.append("_");
        locationKey.append(latitude);
        if (li != null) {
            locationKey.append("_");
            locationKey.append(li.title);
            locationKey.append("_");
            locationKey.append(li.address);
        }

        return locationKey.toString();
    }

    /**
     * Audio notice for the pairing-chat screen. It carries the same extras as sendAudioBroadcast
     * but uses the PPL_NEW_AUDIO action.
     */
    private void sendAudioReceivedBroadcast(Context context, int buddyId, long messageId, int audioType, String targetAccount, Attachment attachment) {
        Intent intent = new Intent("com.xiaomi.channel.PPL_NEW_AUDIO");
        intent.putExtra("buddy_id", buddyId);
        intent.putExtra("message_id", messageId);
        intent.putExtra("target_account", targetAccount);
        intent.putExtra("audio_type", audioType);
        intent.putExtra("attachment", attachment);
        context.sendBroadcast(intent);
    }

    /**
     * Registers in the static list, so a listener added through any instance is seen by all of
     * them.
     */
    public static void addProgressListener(TransferListener listener) {
        progressListeners.add(listener);
    }

    /**
     * Reuses the composing action with type fixed to "audio", so receivers tell talking from
     * typing by the type extra.
     */
    private void sendTalkingBroadcast(String from) {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.channel.composing_received");
        intent.putExtra("from", from);
        intent.putExtra("type", "audio");
        this.appContext.sendBroadcast(intent);
    }

    /**
     * Handles a pairing-chat packet with a body. It works out direction, records or refreshes the
     * relation, parses an attachment to find the media type, and skips duplicates. Only media type
     * 10 is stored and may notify or start an audio download. Any other type returns before an ack
     * is queued; every other path ends with an ack in ackQueue.
     */
    private void processPplChatMessage(String from, String to, String packetId, String appID, String body, long time, boolean offline, CommonPacketExtension ext, Context context) {
        int msgType = 1;
        boolean inbound = true;
        String myXiaoMiId = XiaoMiJID.getAccountId(context);
        if (JIDUtils.getAccount(from).equals(myXiaoMiId) && !JIDUtils.getAccount(to).equals(myXiaoMiId)) {
            inbound = false;
        }

        // When the peer has no buddy row yet, the relation list is fetched from the server
        // starting at the last stored pairing timestamp (-1 if none). Processing then continues
        // with the second lookup below.
        int senderId = inbound ? WifiMessage$Buddy.getOrCreateBuddyId(from, context, false) : WifiMessage$Buddy.getOrCreateBuddyId(to, context, false);
        if (senderId <= 0) {
            long timestamp = MLPreferenceUtils.getLong(this.appContext, "last_ppl_ts", -1L);
            PplManager.getInstance().processRelations(this.appContext, String.valueOf(timestamp));
        }

        // Splits the full JID at its last "/": "user/res" gives account "user" and resource "res".
        // A JID without "/" keeps an empty resource.
        int index = from.lastIndexOf("/");
        String psid = "";

        String accountId;
        if (index >= 0) {
            accountId = from.substring(0, index);
            psid = from.substring(index + 1);
        } else {
            accountId = from;
        }

        Attachment attachment = null;
        if (ext != null) {
            attachment = this.parseAttachment(ext);
            if (attachment != null) {
                // With an attachment, the media type comes from its URL; otherwise msgType stays
                // 1.
                msgType = MediaTypes.getMediaType(attachment.url);
                MyLog.info("received multi-media message id = " + packetId + ", type = " + attachment.url + ", resId=" + attachment.thumbnail);
            }
        }

        MyLog.info(String.format("收到碰碰聊消息 : body = %s; from = %s; packet_id = %s; appID = %s; msgType = %s", body, accountId, packetId, appID, msgType));
        DebugLogUtils.logMessageType(context, msgType);
        String sender = WifiMessage$Buddy.getBuddyLabelByAccount(accountId, context);
        if (sender == null) {
            sender = accountId;
        }

        // This second lookup always uses the sender, even for outbound messages, and a
        // non-positive id skips storing entirely.
        int senderID = WifiMessage$Buddy.getOrCreateBuddyId(from, context, false);
        if (senderID <= 0) {
            MyLog.warn("receive a ppl msg post by someone not in my buddy table");
        } else {
            boolean duplicated = false;
            // Checking and marking under one lock means that when two threads get the same packet
            // id, only one of them continues.
            synchronized(processedMsgIds) {
                if (processedMsgIds.containsKey(packetId)) {
                    duplicated = true;
                } else {
                    processedMsgIds.put(packetId, new Object());
                }
            }

            // The database check catches ids stored before the in-memory set was cleared or the
            // process restarted.
            if (!duplicated && !WifiMessage$Sms.existsBySenderAndSmsId(senderID, packetId, context)) {
                long now = System.currentTimeMillis();
                MessageData msgData;
                switch(msgType) {
                    case 10:
                        // Pairing messages are inserted at once with type 23 rather than queued,
                        // because the returned row id is needed for the audio broadcast below.
                        msgData = new MessageData(body, inbound, false == inbound, inbound ? 0 : 2, time, now, senderID, packetId, 0L, 23, attachment, 0L, 0L, psid);
                        long resultSmsId = WifiMessage$Sms.insertMessage(msgData, context);
                        if (attachment != null && !TextUtils.isEmpty(attachment.getDownloadUrl())) {
                            DDXCDownloadThread.enqueue(attachment);
                        }

                        if (inbound) {
                            if (this.notificationData == null) {
                                this.notificationData = new XmppMessageProcessor$NotificationData();
                            }

                            this.notificationData.type = msgType;
                            this.notificationData.title = body;
                            this.notificationData.content = sender;
                            this.notificationData.buddyId = senderID;
                            this.notificationData.showNotification = true;
                            this.notificationData.ongoing = false;
                            this.notificationData.highPriority = true;
                            // Audio handling: if this buddy's pairing screen is open, it is told
                            // directly. Otherwise online messages download right away, and offline
                            // ones download while the counter is below 30, counting each one. Past
                            // that, they download only on Wi-Fi; for example the 31st offline
                            // audio waits unless Wi-Fi is connected.
                            if (senderID > 0 && MediaTypeChecker.isAudio(msgType)) {
                                int currBuddyId = PPLComposeActivity.currentBuddyId;
                                if (currBuddyId == senderID) {
                                    this.sendAudioReceivedBroadcast(context, senderID, resultSmsId, msgType, accountId, attachment);
                                } else if (!offline || this.autoDownloadCount < 30) {
                                    if (offline) {
                                        ++this.autoDownloadCount;
                                    }

                                    ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                                } else if (CommonUtils.isWifiConnected(context)) {
                                    ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                                }
                            }

                            ConversationListActivity.notifyNewMessage(this.appContext);
                        }
                        break;
                    default:
                        return;
                }
            } else {
                MyLog.info("get a duplicated message, msgid=" + packetId);
            }
        }

        if (!TextUtils.isEmpty(psid)) {
            String fullJid = accountId + "/" + psid;
        }

        String currentTimestamp = String.valueOf(System.currentTimeMillis());
        XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
        ackData.from = from;
        ackData.timestamp = currentTimestamp;
        // The pairing ack marks inbound packets "received" and my own echoed packets "sent".
        ackData.received = inbound;
        ackData.type = inbound ? "received" : "sent";
        ackData.messageId = packetId;
        this.ackQueue.add(ackData);
    }

    /**
     * Main handler for one-to-one chat. It classifies the extension into a message type and picks
     * the buddy row, choosing the open-app peer when one is present. A new message is stored or
     * queued with its attachments, downloads may start, notification data is updated, and a pop-up
     * may be queued. An ack is queued at the end even for duplicates or unknown senders; a smiley
     * without an id returns earlier, with no ack.
     */
    private void processChatMessage(String from, String to, String packetId, String appID, String body, long time, boolean offline, CommonPacketExtension ext, Context context, String timestamp) {
        int msgType = 1;
        boolean inbound = true;
        String myXiaoMiId = XiaoMiJID.getAccountId(context);
        if (JIDUtils.getAccount(from).equals(myXiaoMiId) && !JIDUtils.getAccount(to).equals(myXiaoMiId)) {
            inbound = false;
        }

        int index = from.lastIndexOf("/");
        String psid = "";

        String accountId;
        if (index >= 0) {
            accountId = from.substring(0, index);
            psid = from.substring(index + 1);
        } else {
            accountId = from;
        }

        Attachment attachment = null;
        Attachment attachmentImage = null;
        Attachment attachmentAudio = null;
        long id = 0L;
        OpenApplication2 openApplication2 = null;
        if (!TextUtils.isEmpty(appID)) {
            MyLog.info("异常状况  <message中出现appID ");
        }

        // Classification order: an attachment sets the type from its URL first, then the extension
        // can override it. type "1" gives 12, a location element 6, "alarm" 20, "poking" 22, an
        // application2 element 27 and "smiley" 33. For example, an "ext" element with type
        // "smiley" and smiley id "s1" becomes type 33 with body "s1".
        if (ext != null) {
            attachment = this.parseAttachment(ext);
            if (attachment != null) {
                msgType = MediaTypes.getMediaType(attachment.url);
                MyLog.info("received multi-media message id = " + packetId + ", type = " + attachment.url + ", resId=" + attachment.thumbnail);
            }

            String type = ext.getAttributeValue("type");
            // An application2 element is classified even when its type attribute is "1"; other
            // elements with type "1" become 12 straight away.
            if (!"1".equals(type) || "application2".equalsIgnoreCase(ext.getElementName())) {
                if ("location".equals(ext.getElementName())) {
                    msgType = 6;
                    String longitude = ext.getAttributeValue("lon");
                    String latitude = ext.getAttributeValue("lat");
                    // The location key built from lon and lat is stored inside the Attachment,
                    // replacing any attachment parsed above.
                    String attType = buildLocationKey(context, longitude, latitude);
                    attachment = new Attachment(null, attType, null, null, 0L, 0);
                } else if (!"alarm".equalsIgnoreCase(type)) {
                    if ("poking".equalsIgnoreCase(type)) {
                        msgType = 22;
                    } else if ("application2".equalsIgnoreCase(ext.getElementName())) {
                        msgType = 27;
                        openApplication2 = parseOpenApplication2(ext);
                        openApplication2.body = body;
                        // The open-app record is inserted before the duplicate check, and its row
                        // id later goes into the message.
                        id = WifiMessage.OpenApp2.insert(openApplication2, context);
                    } else if ("smiley".equalsIgnoreCase(type)) {
                        msgType = 33;
                        body = ext.getChildByName("smiley").getAttributeValue("id");
                        if (body == null) {
                            return;
                        }
                    }
                } else {
                    msgType = 20;
                }
            } else {
                msgType = 12;
            }
        }

        MyLog.info(String.format("收到消息 : body = %s; from = %s; to = %s; packet_id = %s; appID = %s", body, accountId, to, packetId, appID));
        DebugLogUtils.logMessageType(context, msgType);
        String sender = WifiMessage$Buddy.getBuddyLabelByAccount(accountId, context);
        if (sender == null) {
            sender = accountId;
        }

        int fix = 0;
        int senderID;
        if (msgType == 27) {
            if (!openApplication2.to.equalsIgnoreCase(XiaoMiJID.getInstance(context).getBareJid())) {
                fix = 1;
                senderID = WifiMessage$Buddy.getOrCreateBuddyId(openApplication2.to, context, true);
            } else {
                senderID = WifiMessage$Buddy.getOrCreateBuddyId(openApplication2.from, context, true);
            }
        } else if (inbound) {
            senderID = WifiMessage$Buddy.getOrCreateBuddyId(from, context, true);
        } else {
            senderID = WifiMessage$Buddy.getOrCreateBuddyId(to, context, true);
        }

        if (senderID <= 0) {
            MyLog.info("Get a message posted by someone that is not in my friend list!");
        } else {
            boolean duplicated = false;
            // The check and mark happen under one lock so concurrent deliveries of one packet id
            // are handled once.
            synchronized(processedMsgIds) {
                if (processedMsgIds.containsKey(packetId)) {
                    duplicated = true;
                } else {
                    processedMsgIds.put(packetId, new Object());
                }
            }

            if (!duplicated && !WifiMessage$Sms.existsBySenderAndSmsId(senderID, packetId, context)) {
                processedMsgIds.put(packetId, new Object());
                long now = System.currentTimeMillis();
                MessageData msgData;
                long resultSmsId;
                CommonPacketExtension localPayload;
                // Open-app messages are inserted at once in both directions because their image,
                // audio and video children are stored as attachments keyed by the new row id. They
                // come from the "local" child when present. The thread is then refreshed so the
                // conversation list shows the new entry.
                if (msgType == 27) {
                    if (fix != 0) {
                        msgData = new MessageData(openApplication2.body, false, false, 1, time, now, senderID, packetId, 0L, msgType, attachment, id, 0L, psid);
                        resultSmsId = WifiMessage$Sms.insertMessage(msgData, context);
                        localPayload = ext.getChildByName("local");
                        if (localPayload != null) {
                            ext = localPayload;
                        }

                        CommonPacketExtension imageExt = ext.getChildByName("image");
                        if (imageExt != null) {
                            Attachment imageAttachment = this.parseAttachment(imageExt);
                            attachmentImage = imageAttachment;
                            WifiMessage.Att.insertForExtId(resultSmsId, imageAttachment, this.appContext);
                        }

                        CommonPacketExtension audioExt = ext.getChildByName("audio");
                        if (audioExt != null) {
                            Attachment audioAttachment = this.parseAttachment(audioExt);
                            attachmentAudio = audioAttachment;
                            WifiMessage.Att.insertForExtId(resultSmsId, audioAttachment, this.appContext);
                        }

                        CommonPacketExtension videoExt = ext.getChildByName("video");
                        if (videoExt != null) {
                            Attachment videoAttachment = this.parseAttachment(videoExt);
                            WifiMessage.Att.insertForExtId(resultSmsId, videoAttachment, this.appContext);
                        }

                        WifiMessage.Threads.refresh(senderID, context);
                        MLServiceClient.sendOpenApplication2Message(openApplication2, openApplication2.body, openApplication2.to, String.valueOf(resultSmsId), context);
                    } else {
                        // Received app messages are stored with status 3 and are marked neither
                        // read nor outbound.
                        msgData = new MessageData(openApplication2.body, true, false, 3, time, now, senderID, packetId, 0L, msgType, attachment, id, 0L, psid);
                        resultSmsId = WifiMessage$Sms.insertMessage(msgData, context);
                        localPayload = ext.getChildByName("local");
                        if (localPayload != null) {
                            ext = localPayload;
                        }

                        CommonPacketExtension imageExt = ext.getChildByName("image");
                        if (imageExt != null) {
                            Attachment imageAttachment = this.parseAttachment(imageExt);
                            attachmentImage = imageAttachment;
                            WifiMessage.Att.insertForExtId(resultSmsId, imageAttachment, this.appContext);
                        }

                        CommonPacketExtension audioExt = ext.getChildByName("audio");
                        if (audioExt != null) {
                            Attachment audioAttachment = this.parseAttachment(audioExt);
                            attachmentAudio = audioAttachment;
                            WifiMessage.Att.insertForExtId(resultSmsId, audioAttachment, this.appContext);
                        }

                        CommonPacketExtension videoExt = ext.getChildByName("video");
                        if (videoExt != null) {
                            Attachment videoAttachment = this.parseAttachment(videoExt);
                            WifiMessage.Att.insertForExtId(resultSmsId, videoAttachment, this.appContext);
                        }

                        WifiMessage.Threads.refresh(senderID, context);
                    }
                } else if (msgType == 20) {
                    // Here resultSmsId is the remind row id, or -1 when the reminder was skipped,
                    // and that keeps the pop-remind branch below from running.
                    resultSmsId = this.processSingleRemindMessage(packetId, from, to, body, time, ext, context);
                } else {
                    msgData = new MessageData(body, inbound, false == inbound, inbound ? 0 : 2, time, now, senderID, packetId, 0L, msgType, attachment, id, 0L, psid);
                    // The id is taken from the MessageData before it is stored, so the attachment
                    // can be linked now while the message waits in pendingMessages.
                    resultSmsId = msgData.getMsgId();
                    if (attachment != null) {
                        WifiMessage.Att.insertForExtId(resultSmsId, msgData.attachment, context);
                    }

                    this.pendingMessages.add(msgData);
                }

                // Any attachment with a download URL is queued for download whatever the network,
                // separately from the auto-download tasks below.
                if (attachment != null && !TextUtils.isEmpty(attachment.getDownloadUrl())) {
                    DDXCDownloadThread.enqueue(attachment);
                }

                // Notifications: open-app messages notify only when not sent by me (fix 0); other
                // messages notify only when inbound. Reminders get a fixed title, smileys the
                // animated emoji title, and everything else the body, with the sender label as
                // content.
                if (MediaTypeChecker.isOpenApp(msgType)) {
                    if (fix == 0) {
                        if (this.notificationData == null) {
                            this.notificationData = new XmppMessageProcessor$NotificationData();
                        }

                        this.notificationData.type = msgType;
                        this.notificationData.title = context.getString(R.string.mi_world_new_msg);
                        this.notificationData.content = sender;
                        this.notificationData.buddyId = senderID;
                        this.notificationData.showNotification = true;
                        this.notificationData.ongoing = false;
                    }
                } else if (inbound) {
                    if (MediaTypeChecker.isRemind(msgType)) {
                        if (this.notificationData == null) {
                            this.notificationData = new XmppMessageProcessor$NotificationData();
                        }

                        this.notificationData.type = msgType;
                        this.notificationData.title = context.getString(R.string.remind_msg);
                        this.notificationData.content = sender;
                        this.notificationData.buddyId = senderID;
                        this.notificationData.showNotification = true;
                        this.notificationData.ongoing = false;
                    } else {
                        if (this.notificationData == null) {
                            this.notificationData = new XmppMessageProcessor$NotificationData();
                        }

                        this.notificationData.type = msgType;
                        if (msgType == 33) {
                            this.notificationData.title = AnimemojiManager.getAnimemojiTitle(this.appContext, body);
                        } else {
                            this.notificationData.title = body;
                        }

                        this.notificationData.content = sender;
                        this.notificationData.buddyId = senderID;
                        this.notificationData.showNotification = true;
                        this.notificationData.ongoing = false;
                    }
                }

                // Audio: if this buddy's compose screen is open, it gets a broadcast. Otherwise
                // the test reads as (inbound && !offline) || count < 30, so live inbound audio
                // always downloads, while offline or outbound audio downloads only while under the
                // limit. Only offline ones count, and past the limit only inbound audio waits for
                // Wi-Fi.
                if (MediaTypeChecker.isAudio(msgType)) {
                    int currBuddyId = ComposeMessageActivity.getCurrentBuddyId();
                    if (currBuddyId == senderID) {
                        this.sendAudioBroadcast(context, senderID, resultSmsId, msgType, accountId, attachment, false);
                    } else if (inbound && !offline || this.autoDownloadCount < 30) {
                        if (offline) {
                            ++this.autoDownloadCount;
                        }

                        ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                    } else if (inbound && CommonUtils.isWifiConnected(context)) {
                        ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                    }
                } else if (inbound && MediaTypeChecker.isImage(msgType) && CommonUtils.isWifiConnected(context)) {
                    ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                } else if (MediaTypeChecker.isOpenApp(msgType)) {
                    if (CommonUtils.isWifiConnected(context)) {
                        if (attachmentImage != null) {
                            // Open-app media auto-downloads only on Wi-Fi. The image is passed
                            // with media type 2 and the audio with the type taken from its URL;
                            // video is not auto-downloaded here.
                            ChannelApplication.executeTask(new AutoDownloadTask(context, 2, attachmentImage, new XmppMessageProcessor$AutoDownloadProgress(this)));
                        }

                        if (attachmentAudio != null) {
                            ChannelApplication.executeTask(new AutoDownloadTask(context, MediaTypes.getMediaType(attachmentAudio.url), attachmentAudio, new XmppMessageProcessor$AutoDownloadProgress(this)));
                        }
                    }
                }

                if (inbound && senderID != ComposeMessageActivity.getCurrentBuddyId() && fix == 0) {
                    ConversationListActivity.notifyNewMessage(context);
                }

                // Pop-ups apply to inbound messages when the preference is on. During a non-idle
                // call the buddy id is deferred. A stored reminder pops up when the app is in the
                // background, the pop-up window is on top, or the foreground-pop preference is
                // set. Other messages in the foreground pop up only when the pop-up window is on
                // top showing a different buddy; in the background they always do.
                if (inbound && fix == 0 && MLPreferenceUtils.getBoolean(context, "pop_message_enabled", true)) {
                    TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
                    if (tm.getCallState() != 0) {
                        this.pendingPopBuddyIds.add(senderID);
                    } else if (MediaTypeChecker.isRemind(msgType) && resultSmsId > 0L) {
                        if (!this.isAppInForeground(context) || this.isTopActivity(context, PopMessageActivity.class.getName()) || MLPreferenceUtils.getBoolean(context, "new_remind_pop_is_forground", false)) {
                            Intent intent = new Intent(context, PopRemindActivity.class);
                            intent.setFlags(268435456);
                            intent.setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, resultSmsId));
                            intent.putExtra("pop_remind_type", 0);
                            intent.putExtra("received_time", now);
                            this.pendingPopIntents.add(intent);
                        }
                    } else if (this.isAppInForeground(context) && !MLPreferenceUtils.getBoolean(context, "new_remind_pop_is_forground", false)) {
                        if (PopMessageActivity.getCurrentBuddyId() != senderID && this.isTopActivity(context, PopMessageActivity.class.getName())) {
                            // When the pop-up window is already showing, the buddy id is queued so
                            // the open window can pick it up instead of a second launch.
                            if (PopMessageActivity.isShowing()) {
                                this.pendingPopBuddyIds.add(senderID);
                            } else {
                                Intent intent = new Intent(context, PopMessageActivity.class);
                                intent.setFlags(268435456);
                                intent.putExtra("buddy_id", senderID);
                                intent.putExtra("received_time", now);
                                this.pendingPopIntents.add(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, PopMessageActivity.class);
                        intent.setFlags(268435456);
                        intent.putExtra("buddy_id", senderID);
                        intent.putExtra("received_time", now);
                        this.pendingPopIntents.add(intent);
                    }
                }
            } else {
                MyLog.info("get a duplicated message, msgid=" + packetId);
            }
        }

        if (!TextUtils.isEmpty(psid)) {
            String bareJid = accountId + "/" + psid;
        }

        String currentTimestamp = String.valueOf(System.currentTimeMillis());
        if (fix != 0) {
            XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
            ackData.from = from;
            ackData.timestamp = currentTimestamp;
            ackData.received = false;
            ackData.type = "sent";
            ackData.messageId = packetId;
            this.ackQueue.add(ackData);
        } else {
            XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
            ackData.from = from;
            ackData.timestamp = currentTimestamp;
            ackData.received = true;
            ackData.type = inbound ? "received" : "sent";
            ackData.messageId = packetId;
            this.ackQueue.add(ackData);
        }

    }

    /**
     * Handles a server push event: each "notify" child under an "items" element whose node is
     * "miui" becomes an explicit broadcast to the named package and class, carrying the unescaped
     * payload. A broadcast goes out only when the packet came from the server domain and a
     * matching exported receiver exists. A "sent" ack is queued in every case, even when nothing
     * matched.
     */
    private void handlePushItems(String packetId, String from, String appID, CommonPacketExtension packetExt, Context context) {
        CommonPacketExtension itemsExt = packetExt.getChildByName("items");
        if (itemsExt != null) {
            String nodeId = itemsExt.getAttributeValue("node");
            if ("miui".equalsIgnoreCase(nodeId)) {
                List<CommonPacketExtension> itemsExts = itemsExt.getChildrenByName("item");
                if (itemsExts.size() > 0) {
                    Iterator iterator = itemsExts.iterator();

                    while(iterator.hasNext()) {
                        CommonPacketExtension itemExt = (CommonPacketExtension)iterator.next();
                        CommonPacketExtension notifyExt = itemExt.getChildByName("notify");
                        if (notifyExt != null) {
                            String pkg = notifyExt.getAttributeValue("package");
                            String cls = notifyExt.getAttributeValue("class");
                            String payload = notifyExt.getText();
                            if (!TextUtils.isEmpty(payload)) {
                                // The payload arrives XML-escaped inside the text node and is
                                // unescaped before being passed on; an empty payload is passed
                                // unchanged.
                                payload = Utils.unescapeFromXML(payload);
                            }

                            Intent intent = new Intent("android.intent.action.ACTION_MIUI_PUSH");
                            intent.setClassName(pkg, cls);
                            intent.putExtra("payload", payload);
                            MyLog.info("received a push message, pkg=" + pkg + " cls=" + cls + " payload=" + payload);
                            if (XiaoMiJID.DOMAIN.equals(from) && isExportedReceiver(context, intent)) {
                                context.sendBroadcast(intent);
                            } else {
                                MyLog.warn("drop push message, not from the server or no exported receiver for pkg=" + pkg + " cls=" + cls);
                            }
                        }
                    }
                }
            }
        }

        String timestamp = String.valueOf(System.currentTimeMillis());
        XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
        ackData.from = from;
        ackData.timestamp = timestamp;
        ackData.received = false;
        ackData.type = "sent";
        ackData.messageId = packetId;
        this.ackQueue.add(ackData);
    }

    /**
     * Returns true when at least one receiver resolved for the explicit intent is marked exported;
     * it returns false when the query finds none or returns null.
     */
    private static boolean isExportedReceiver(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null) {
            for (ResolveInfo info : receivers) {
                if (info.activityInfo != null && info.activityInfo.exported) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles a "sendmsg" group packet. The group row is created on first sight, and creation
     * failure aborts. The sender must be known from the "subject" attribute, and the packet needs
     * a body or a smiley. An alarm becomes a group reminder; anything else becomes a group message
     * of type 1, 12, 6, 16, 33 or a media type. The message is queued or inserted, downloads may
     * start, and notification data is set with ongoing true.
     */
    private void processGroupEvent(String packetId, String from, CommonPacketExtension packetExt, long time, Context context) {
        String groupId = JIDUtils.getGroupId(from);
        String groupName = packetExt.getAttributeValue("gname");
        String allMembers = packetExt.getAttributeValue("allmembers");
        int groupBid = WifiMessage$Buddy.getIdByAccountName(groupId, context);
        if (groupBid <= 0) {
            MyLog.info("unknown group:" + groupId);
            if (!GroupManager.getInstance(context).saveGroup(groupId, groupName, allMembers)) {
                MyLog.info("创建群失败" + groupId);
                return;
            }

            // Looked up again after a successful save because saveGroup reports only success, not
            // the new row id.
            groupBid = WifiMessage$Buddy.getIdByAccountName(groupId, context);
        }

        String groupJid = packetExt.getAttributeValue("subject");
        BuddyEntryDetail buddy = WifiMessage$Buddy.getDetailByAccount(JIDUtils.toFullJid(groupJid), context);
        if (buddy == null) {
            MyLog.info("group message is dropped");
        } else {
            CommonPacketExtension ext = packetExt.getChildByName("ext");
            CommonPacketExtension bodyExt = packetExt.getChildByName("body");
            CommonPacketExtension attachmentExt = packetExt.getChildByName("attachment");
            CommonPacketExtension locationExt = packetExt.getChildByName("location");
            CommonPacketExtension appExt = packetExt.getChildByName("application");
            long appId = 0L;
            String appID = "";
            OpenApplication openApp = null;
            // An application child is stored right away and gives the app id used to start its
            // payload download later.
            if (appExt != null) {
                openApp = this.parseOpenApplication(appExt);
                appId = WifiMessage.OpenApp.insert(openApp, context);
                appID = openApp.appId;
            }

            boolean isSmiley = false;
            if (ext != null && ext.getAttributeValue("type").equals("smiley")) {
                isSmiley = true;
            }

            if (bodyExt == null && !isSmiley) {
                MyLog.info("group message is dropped: nobody");
            } else {
                String body = "";
                int msgType = 1;
                // A smiley replaces the text body with the smiley id and sets type 33, even when a
                // body child exists.
                if (isSmiley) {
                    msgType = 33;
                    body = ext.getChildByName("smiley").getAttributeValue("id");
                } else {
                    body = bodyExt.getAttributeValue("txt");
                }

                if (ext != null && ext.getAttributeValue("type").equals("alarm")) {
                    this.processRemindMessage(packetId, from, null, body, time, buddy.entry.rowId, groupBid, ext, context);
                } else {
                    MessageData msgData = null;
                    Attachment attachment = null;
                    if (attachmentExt != null) {
                        attachment = this.parseAttachment(attachmentExt);
                        if (attachment != null) {
                            msgType = MediaTypes.getMediaType(attachment.url);
                            // A "type" of "1" on the attachment element overrides the URL-derived
                            // media type with 12.
                            if ("1".equals(attachmentExt.getAttributeValue("type"))) {
                                msgType = 12;
                            }

                            MyLog.verbose("received group msg id = " + packetId + ", type = " + attachment.url + ", resId=" + attachment.thumbnail);
                        }
                    } else if (locationExt != null && "location".equals(locationExt.getElementName())) {
                        msgType = 6;
                        String longitude = locationExt.getAttributeValue("lon");
                        String latitude = locationExt.getAttributeValue("lat");
                        String attType = buildLocationKey(context, longitude, latitude);
                        attachment = new Attachment(null, attType, null, null, 0L, 0);
                    }

                    boolean inbound = true;
                    boolean needDownload;
                    if (openApp != null) {
                        // An app message whose config is missing stops here without storing
                        // anything.
                        if (openApp.appConfig == null) {
                            return;
                        }

                        // pullType 1 means the content must be fetched, so the message is inserted
                        // now with status DOWNLOADING. Any other value shows the config's text
                        // right away; a null display text becomes "".
                        if (openApp.appConfig.pullType == 1) {
                            needDownload = true;
                        } else {
                            needDownload = false;
                            openApp.displayText = openApp.appConfig.txt;
                        }

                        if (openApp.displayText == null) {
                            openApp.displayText = "";
                        }

                        body = openApp.displayText;
                        // For app messages, direction depends on whether the payload's extra2
                        // field is my bare JID, not on who sent the packet.
                        inbound = !openApp.extra2.equalsIgnoreCase(XiaoMiAccount.getInstance(context).getBareJid());
                        msgType = 16;
                    } else {
                        needDownload = false;
                        // Ordinary group messages count as outbound only when the sender row is
                        // the owner's own row.
                        inbound = buddy.entry.rowId != WifiMessage$Buddy.getOwnerBuddyId(context);
                    }

                    DebugLogUtils.logMessageType(context, msgType);
                    long now = System.currentTimeMillis();
                    msgData = new MessageData(body, inbound, false == inbound, inbound ? 0 : 2, time, now, buddy.entry.rowId, packetId, groupBid, msgType, attachment, appId, 0L, null);
                    if (needDownload) {
                        PayloadManager.setStatus(String.valueOf(msgData.getMsgId()), DownloadStatus.DOWNLOADING);
                    }

                    // Outbound app messages and ones needing a download are inserted at once; the
                    // download status and download keys must match a stored row. Other messages
                    // are queued, with their attachment linked through the pre-assigned id.
                    if (msgType == 16 && !inbound || needDownload) {
                        WifiMessage$Sms.insertMessage(msgData, context);
                    } else {
                        this.pendingMessages.add(msgData);
                        if (attachment != null) {
                            WifiMessage.Att.insertForExtId(msgData.getMsgId(), msgData.attachment, this.appContext);
                        }
                    }

                    if (needDownload) {
                        PayloadManager.startDownload(context, appID, openApp.appConfig.payloadId, String.valueOf(msgData.getMsgId()), DownloadMode.NOT_ADD_TODOWNLOAD);
                    }

                    // Group audio goes straight to an open group conversation. Otherwise audio and
                    // images auto-download on Wi-Fi only, with no offline counter as in one-to-one
                    // chat.
                    if (MediaTypeChecker.isAudio(msgType) && ComposeMessageActivity.getCurrentBuddyId() == groupBid) {
                        this.sendAudioBroadcast(context, groupBid, msgData.getMsgId(), msgType, from, attachment, false);
                    } else if (CommonUtils.isWifiConnected(context) && (MediaTypeChecker.isAudio(msgType) || MediaTypeChecker.isImage(msgType))) {
                        ChannelApplication.executeTask(new AutoDownloadTask(context, msgType, attachment, new XmppMessageProcessor$AutoDownloadProgress(this)));
                    }

                    // The conversation list and notification are updated only for inbound messages
                    // in a group that is not open on screen.
                    if (groupBid != ComposeMessageActivity.getCurrentBuddyId() && inbound) {
                        ConversationListActivity.notifyNewMessage(context);
                        if (openApp != null) {
                            if (this.notificationData == null) {
                                this.notificationData = new XmppMessageProcessor$NotificationData();
                            }

                            this.notificationData.type = msgType;
                            this.notificationData.title = context.getString(R.string.mi_world_new_msg);
                            this.notificationData.content = buddy.entry.getDisplayName();
                            this.notificationData.buddyId = groupBid;
                            this.notificationData.showNotification = true;
                            this.notificationData.ongoing = true;
                        } else {
                            if (this.notificationData == null) {
                                this.notificationData = new XmppMessageProcessor$NotificationData();
                            }

                            this.notificationData.type = msgType;
                            if (isSmiley) {
                                this.notificationData.title = AnimemojiManager.getAnimemojiTitle(this.appContext, body);
                            } else {
                                this.notificationData.title = body;
                            }

                            this.notificationData.content = buddy.entry.getDisplayName();
                            this.notificationData.buddyId = groupBid;
                            this.notificationData.showNotification = true;
                            this.notificationData.ongoing = true;
                        }
                    }
                }

            }
        }
    }
    /**
     * Relays a composing state from the extension's type attribute. A missing tmpid or downurl is
     * sent as an empty string rather than left out.
     */
    private void sendComposingBroadcast(String from, CommonPacketExtension extension) {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.channel.composing_received");
        intent.putExtra("from", from);
        intent.putExtra("type", extension.getAttributeValue("type"));
        String tmpId = extension.getAttributeValue("tmpid");
        if (tmpId == null) {
            tmpId = "";
        }

        intent.putExtra("tmpid", tmpId);
        String downUrl = extension.getAttributeValue("downurl");
        if (downUrl == null) {
            downUrl = "";
        }

        intent.putExtra("downurl", downUrl);
        this.appContext.sendBroadcast(intent);
    }

    /**
     * Removes the ids of acknowledged packets from both static duplicate sets, so those ids are no
     * longer remembered in memory; the database checks still apply. Packets with an empty id are
     * skipped. The nested loops work like one pass over the vector.
     */
    public static void removeAckedMessages(Vector<Message> acks) {
        Iterator iterator = acks.iterator();

        while(true) {
            while(true) {
                Message ack;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    ack = (Message)iterator.next();
                } while(TextUtils.isEmpty(ack.getPacketID()));

                processedGroupMsgIds.remove(ack.getPacketID());
                processedMsgIds.remove(ack.getPacketID());
            }
        }
    }

    /**
     * Handles a pairing relation alert, with rel picking the action. "3" replaces any earlier
     * request entry (type 26) with a new one and notifies. "6" records a one-time exchange-success
     * entry (type 25), sets buddy type 798 and notifies. "0" bumps the thread and makes a type-19
     * buddy a friend. "1" re-syncs relations. Here psid holds a buddy row id, not a JID resource.
     */
    private void processPplAlert(CommonPacketExtension ext, String from, Context context) {
        String accountFrom = ext.getAttributeValue("from");
        String rel = ext.getAttributeValue("rel");
        long psid = WifiMessage$Buddy.getOrCreateBuddyId(accountFrom, context, false);
        if (accountFrom == null || rel == null) {
            MyLog.warn("碰碰聊 alert 错误！accountFrom-rel-buddyId =" + accountFrom + rel);
        }

        if (!rel.equals("3") || psid == 0L) {
            if (rel.equals("6") && psid != 0L) {
                // A message for this buddy starting with "003#" already exists, so no success
                // entry is added.
                if (WifiMessage$Sms.hasMessageWithPrefix(context, String.valueOf(psid), "003#")) {
                    return;
                }

                String exchange_success_msg = context.getString(R.string.ppl_compose_exchanged_success_msg);
                Cursor cursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[]{"_id"}, "sender_id =? AND type = 25 AND body = ?", new String[]{String.valueOf(psid), exchange_success_msg}, null);
                // The success entry is added only when no type-25 message with the same localized
                // text exists for this buddy, which stops repeats.
                if (cursor == null || cursor.getCount() == 0) {
                    WifiMessage$Buddy.updateType(psid, 798, context);
                    WifiMessage$Sms.insertMessage(new MessageData(exchange_success_msg, true, true, 0, System.currentTimeMillis(), System.currentTimeMillis(), psid, null, 0L, 25, null, 0L, 0L, null), context);
                    if (PPLComposeActivity.currentBuddyId != psid) {
                        if (this.notificationData == null) {
                            this.notificationData = new XmppMessageProcessor$NotificationData();
                        }

                        this.notificationData.type = 25;
                        this.notificationData.title = context.getString(R.string.ppl_notification_accept);
                        this.notificationData.content = accountFrom;
                        this.notificationData.buddyId = (int)psid;
                        this.notificationData.showNotification = true;
                        this.notificationData.ongoing = false;
                        this.notificationData.highPriority = true;
                    }
                }
            } else if (rel.equals("0") && psid != 0L) {
                WifiMessage.ThreadBump.bump(psid, context);
                int buddyType = BuddyCache.getTypeByAccount(accountFrom, context);
                if (buddyType == 19) {
                    WifiMessage$Buddy.markAsFriend(accountFrom, context);
                }
            } else if (rel.equals("1")) {
                long timestamp = MLPreferenceUtils.getLong(this.appContext, "last_ppl_ts", -1L);
                PplManager.getInstance().processRelations(this.appContext, String.valueOf(timestamp));
            } else {
                MyLog.warn("ppl unknown or no handle rel....");
            }
        } else {
            Cursor cursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[]{"_id"}, "sender_id =? AND type = 26", new String[]{String.valueOf(psid)}, null);
            // Only the first earlier request row is deleted, so each new request replaces the
            // latest old one.
            if (cursor != null && cursor.moveToFirst()) {
                String pkey = cursor.getString(0);
                context.getContentResolver().delete(WifiMessage$Sms.CONTENT_URI, "_id=?", new String[]{pkey});
            }

            WifiMessage$Sms.insertMessage(new MessageData("收到" + accountFrom + "的交换名片请求", true, false, 0, System.currentTimeMillis(), System.currentTimeMillis(), psid, null, 0L, 26, null, 0L, 0L, null), context);
            // The notification is skipped when this buddy's pairing screen is already open.
            if (PPLComposeActivity.currentBuddyId != psid) {
                if (this.notificationData == null) {
                    this.notificationData = new XmppMessageProcessor$NotificationData();
                }

                this.notificationData.type = 26;
                this.notificationData.title = context.getString(R.string.ppl_notification_request);
                this.notificationData.content = accountFrom;
                this.notificationData.buddyId = (int)psid;
                this.notificationData.showNotification = true;
                this.notificationData.ongoing = false;
                this.notificationData.highPriority = true;
            }
        }

    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty task list means background.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        return taskList.isEmpty() ? false : taskList.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * True only when the top activity of the most recent task is in this app and has exactly the
     * given class name.
     */
    private boolean isTopActivity(Context context, String clazz) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager)context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName componentName = taskList.get(0).topActivity;
            isTop = componentName.getPackageName().equals(context.getPackageName()) && clazz.equals(componentName.getClassName());
        }

        return isTop;
    }

    /**
     * Applies a delivery ack from the packet's first extension. "read" sets status 4, "received"
     * 3, and "sent" 2, unless the message is still in the outbox: then the outbox row is deleted
     * and status stays 0. A status is written to the queued copy when one matches, otherwise to
     * the database. Returns true only when a status was applied, even if the id was not numeric;
     * unknown types, no extensions or an outbox hit return false.
     */
    private boolean handleAckMessage(Message packet, Context context) {
        boolean ret = false;
        if (!PacketFields.getExtensions(packet).isEmpty()) {
            CommonPacketExtension cpe = (CommonPacketExtension)((List)PacketFields.getExtensions(packet)).get(0);
            String messageType = cpe.getElementName();
            String messageId = cpe.getAttributeValue("id");
            int messageStatus = 0;
            if (messageType.equalsIgnoreCase("read")) {
                MyLog.verbose("received a READ ack from " + packet.getFrom() + ", msg ID=" + packet.getPacketID());
                messageStatus = 4;
            } else if (messageType.equalsIgnoreCase("received")) {
                MyLog.verbose("received a RECEIVED ack from " + packet.getFrom() + ", msg ID=" + packet.getPacketID());
                messageStatus = 3;
            } else if (messageType.equalsIgnoreCase("sent")) {
                MyLog.verbose("received a SENT ack from " + packet.getFrom() + ", msg ID=" + messageId);
                if (OutboxMessage.exists(messageId, context)) {
                    OutboxMessage.delete(messageId, context);
                    messageStatus = 0;
                } else {
                    messageStatus = 2;
                }

                MetricsReporter.onAckReceived(messageId, packet.getPacketID());
            }

            if (messageStatus != 0) {
                try {
                    boolean success = false;
                    MyLog.info(String.format("收到回执，修改sms(%s)为%s", messageId, WifiMessage$Sms.getStatusText(messageStatus, context)));
                    Iterator iterator = this.pendingMessages.iterator();

                    while(iterator.hasNext()) {
                        MessageData messageData = (MessageData)iterator.next();
                        // Matches on senderSmsId as text; for example, id "42" matches a queued
                        // message whose senderSmsId is 42.
                        if (messageId.equals(String.valueOf(messageData.senderSmsId))) {
                            MyLog.info("message is in cache, change it directly");
                            success = true;
                            // A message already at 4 is not moved back, so a late "received" (3)
                            // after "read" (4) leaves it at 4.
                            if (messageData.outboundStatus != 4) {
                                messageData.outboundStatus = messageStatus;
                            }
                            break;
                        }
                    }

                    if (!success) {
                        // Used only when no queued copy matched, because a queued copy would
                        // overwrite the database row when it is stored.
                        WifiMessage$Sms.updateOutboundStatus(messageId, messageStatus, context);
                    }
                } catch (NumberFormatException e) {
                    MyLog.info(String.format("extensionId(%s) 不是一个数字", messageId));
                }

                ret = true;
            }
        }

        return ret;
    }

    public static void removeProgressListener(TransferListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Group control packets: a packet id already in the group set or database is skipped, and an
     * empty id skips the database check. With a verb, a "sent" ack is queued first, then the verb
     * is handled: error, sendmsg, invite, leave or a VoIP ext. Without a verb, a "sent" child
     * confirms one of my outgoing messages by setting status 2.
     */
    private void processGroupMessage(String packetId, String from, CommonPacketExtension groupExt, long time, Context context) {
        if (!processedGroupMsgIds.containsKey(packetId) && (TextUtils.isEmpty(packetId) || !WifiMessage$Sms.existsBySenderSmsId(packetId, context))) {
            processedGroupMsgIds.put(packetId, new Object());
            String groupId = JIDUtils.getGroupId(from);
            String verb = groupExt.getAttributeValue("verb");
            String groupName = groupExt.getAttributeValue("gname");
            String allMembers = groupExt.getAttributeValue("allmembers");
            MyLog.verbose("received group msg id = " + packetId + ", from = " + from + ", verb=" + verb);
            String timestamp = String.valueOf(System.currentTimeMillis());
            if (!TextUtils.isEmpty(verb)) {
                XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
                ackData.from = from;
                ackData.timestamp = timestamp;
                ackData.received = false;
                ackData.type = "sent";
                ackData.messageId = packetId;
                this.ackQueue.add(ackData);
                if (verb.equalsIgnoreCase("error")) {
                    MyLog.info("received error group message: " + groupExt.getAttributeValue("desc"));
                } else if (verb.equalsIgnoreCase("sendmsg")) {
                    this.processGroupEvent(packetId, from, groupExt, time, context);
                } else {
                    if (verb.equalsIgnoreCase("invite")) {
                        BuddyEntry entry = BuddyCache.getByAccount(from, context);
                        HashSet<String> memberList = new HashSet();
                        // Current members come from the cached group's comma-separated external
                        // ids; an uncached group starts with none, so every invitee counts as new.
                        if (entry != null) {
                            String[] existingMembers = entry.getExternalIds().split(",");

                            for(int memberIndex = 0; memberIndex < existingMembers.length; ++memberIndex) {
                                String curm = existingMembers[memberIndex];
                                memberList.add(curm);
                            }
                        }

                        String[] inviteMembers = groupExt.getAttributeValue("members").split(",");
                        String subject = groupExt.getAttributeValue("subject");
                        long gid = WifiMessage$Buddy.getIdByAccountName(groupId, context);
                        // The group is saved, or created, before the notice is built; if the save
                        // fails nothing is queued.
                        if (!GroupManager.getInstance(context).saveGroup(groupId, groupName, allMembers)) {
                            MyLog.info("创建群失败 " + groupId);
                            return;
                        }

                        if (gid <= 0L) {
                            gid = WifiMessage$Buddy.getIdByAccountName(groupId, context);
                        }

                        String inviter = WifiMessage$Buddy.getBuddyLabelByAccount(JIDUtils.toFullJid(subject), context);
                        String[] newInvitees = new String[inviteMembers.length];
                        int newInviteNum = 0;

                        // Only accounts not already present are named, using their label or the
                        // raw account when no label exists. For example, members "a,b" and
                        // invitees "b,c" give one new invitee, c.
                        for(int i = 0; i < inviteMembers.length; ++i) {
                            if (!memberList.contains(inviteMembers[i])) {
                                newInvitees[newInviteNum] = WifiMessage$Buddy.getBuddyLabelByAccount(JIDUtils.toFullJid(inviteMembers[i]), context);
                                if (TextUtils.isEmpty(newInvitees[newInviteNum])) {
                                    newInvitees[newInviteNum] = inviteMembers[i];
                                }

                                ++newInviteNum;
                            }
                        }

                        if (newInviteNum > 0) {
                            long now = System.currentTimeMillis();
                            String content = context.getString(R.string.group_invite_msg, new Object[]{inviter, org.apache.commons.lang3.StringUtils.join((Object[])newInvitees, ",")});
                            // The notice is queued as an inbound type-1 message whose sender and
                            // group are both the group row.
                            MessageData msgData = new MessageData(content, true, false, 0, time, now, gid, packetId, gid, 1, null, 0L, 0L, null);
                            this.pendingMessages.add(msgData);
                        }
                    } else if (verb.equalsIgnoreCase("leave")) {
                        String leaver = groupExt.getAttributeValue("subject");
                        long gid = WifiMessage$Buddy.getIdByAccountName(groupId, context);
                        if (gid <= 0L) {
                            MyLog.info("unknown group:" + groupId);
                        } else {
                            long now = System.currentTimeMillis();
                            String leaverName = WifiMessage$Buddy.getBuddyLabelByAccount(JIDUtils.toFullJid(leaver), context);
                            String content = context.getString(R.string.group_leave_msg, new Object[]{!TextUtils.isEmpty(leaverName) ? leaverName : leaver});
                            MessageData msgData = new MessageData(content, true, false, 0, time, now, gid, packetId, gid, 1, null, 0L, 0L, null);
                            this.pendingMessages.add(msgData);
                            // The group is saved again after a leave notice so its stored member
                            // list matches allmembers.
                            GroupManager.getInstance(context).saveGroup(groupId, groupName, allMembers);
                        }
                    } else if (verb.equalsIgnoreCase("ext")) {
                        CommonPacketExtension voipExt = groupExt.getChildByName("ext");
                        String extType = voipExt.getAttributeValue("type");
                        if (!TextUtils.isEmpty(extType) && extType.equalsIgnoreCase("voip")) {
                            String subType = voipExt.getAttributeValue("subtype");
                            CommonPacketExtension voipChildExt = voipExt.getChildByName("voip");
                            if (voipChildExt != null) {
                                String content = voipChildExt.getAttributeValue("content");
                                if (!TextUtils.isEmpty(content)) {
                                    // VoIP content arrives encrypted and is decrypted before being
                                    // passed to the VoIP service along with the "group" chat type.
                                    content = XMEncryptUtils.decrypt(content);
                                }

                                this.sendGroupVoipBroadcast(this.appContext, from, "group", subType, content);
                            }

                            MyLog.info("GVOIP: received the group memebers update info: " + voipExt.getContent());
                        }
                    }
                }
            } else if (groupExt instanceof CommonPacketExtension) {
                CommonPacketExtension sentExt = groupExt.getChildByName("sent");
                if (sentExt != null) {
                    String extId = sentExt.getAttributeValue("id");
                    MyLog.info(String.format("收到回执，修改sms(%s)为%s", extId, WifiMessage$Sms.getStatusText(2, context)));

                    try {
                        // A non-numeric extension id is ignored, but the metrics call below still
                        // runs.
                        WifiMessage$Sms.updateStatus(Long.parseLong(extId), 2, context);
                    } catch (NumberFormatException e) {
                        ;
                    }

                    MetricsReporter.onAckReceived(extId, packetId);
                }
            }

        }
    }

    /**
     * Reacts to server alerts by type. "muc" is ignored. Relation and wall alerts act only when
     * their timestamp is newer than the stored one. Reply-style alerts refresh the unread count;
     * "glb" refreshes subscriptions, "pmsg" shows the private-message notification and "ppl" goes
     * to processPplAlert. Unknown types do nothing.
     */
    private void processAlert(CommonPacketExtension alertExt, String from, Context context) {
        String type = alertExt.getAttributeValue("type");
        MyLog.info("alert type = " + type);
        long timestamp;
        if ("muc".equalsIgnoreCase(type)) {
            ;
        } else if (type.equalsIgnoreCase("relation")) {
            MyLog.verbose("get a new relationship alert");
            // Long.parseLong throws for a missing or non-numeric timestamp, and the exception
            // leaves this method.
            timestamp = Long.parseLong(alertExt.getAttributeValue("timestamp"));
            if (timestamp > SyncManager.getRelationTime(context)) {
                BuddySyncer.syncContacts(context, null, true);
            }
        } else if (type.equalsIgnoreCase("activity")) {
            MyLog.verbose("get a new wall alert");
            timestamp = Long.parseLong(alertExt.getAttributeValue("timestamp"));
            if (timestamp > PreferenceUtils.getLong(context, "pref_download_wall_latest_time", 0L)) {
                WallListActivity.alertNewWallMessage(context);
            }
        } else if (type.equalsIgnoreCase("reply")) {
            NotificationCenterActivity.setNewNotificationCount(NotificationCenterActivity.fetchUnreadCount(context));
        } else if (type.equalsIgnoreCase("relation_friend")) {
            NotificationCenterActivity.setNewNotificationCount(NotificationCenterActivity.fetchUnreadCount(context));
        } else if (type.equalsIgnoreCase("wallat")) {
            NotificationCenterActivity.setNewNotificationCount(NotificationCenterActivity.fetchUnreadCount(context));
        } else if (type.equalsIgnoreCase("noti_notread_count")) {
            NotificationCenterActivity.setNewNotificationCount(NotificationCenterActivity.fetchUnreadCount(context));
        } else if (type.equalsIgnoreCase("glb")) {
            MyLog.info("get a new glb alert");
            SubscriptionUtils.refreshSubscriptions(this.appContext);
        } else if (type.equalsIgnoreCase("pmsg")) {
            this.showSixinNotification();
        } else if (type.equalsIgnoreCase("ppl")) {
            this.processPplAlert(alertExt, from, context);
        }

    }

    /**
     * Handles non-MUC chat packets. It scans every extension: "delay" marks the packet offline and
     * may move the time earlier, "profile" gives a timestamp, and any other element becomes the
     * child, with the last one winning. A smiley or any body goes to processChatMessage. Otherwise
     * the child is tried as an ack first and, if not one, routed by element name or type to VoIP,
     * alert, group, push, composing or talking handlers.
     */
    private void processPeerMessage(Message packet) {
        Context context = this.appContext.getApplicationContext();
        String body = packet.getBody();
        String from = packet.getFrom();
        String to = packet.getTo();
        String packetId = packet.getPacketID();
        String appID = PacketFields.getAppId(packet);
        Collection<CommonPacketExtension> packetExtensions = PacketFields.getExtensions(packet);
        boolean isMuc = JIDUtils.isMucJid(JIDUtils.getAccount(from));
        if (isMuc) {
            MucMessageProcessor mp = MucMessageProcessor.getInstance(this.appContext);
            mp.processPeerMessage(packet);
        } else {
            long time = System.currentTimeMillis();
            boolean isOffline = false;
            String type = null;
            CommonPacketExtension child = null;
            String timestamp = null;
            if (packetExtensions != null) {
                for (CommonPacketExtension ext : packetExtensions) {
                    if (ext instanceof CommonPacketExtension) {
                        if (ext.getElementName().equalsIgnoreCase("delay")) {
                            String stampString = ext.getAttributeValue("stamp");
                            if (stampString != null) {
                                try {
                                    // The server stamp is corrected by the stored server offset
                                    // and replaces the receive time only when earlier. For
                                    // example, a stamp five minutes ago keeps that time, while a
                                    // future stamp keeps the current time; either way the packet
                                    // counts as offline.
                                    long stamp = ISO8601DateParser.parseIso8601(stampString).getTime() + ChannelApplication.serverOffset;
                                    if (stamp < time) {
                                        time = stamp;
                                    }

                                    isOffline = true;
                                } catch (ParseException e) {
                                    MyLog.warn(String.format("The timestamp (%s)cannot be converted to a propertime", stampString));
                                }
                            }
                        } else if (ext.getElementName().equals("profile")) {
                            timestamp = ext.getAttributeValue("timestamp");
                        } else {
                            type = ext.getElementName();
                            child = ext;
                        }
                    }
                }
            }

            if (child != null && child.getElementName().equals("ext") && "smiley".equalsIgnoreCase(child.getAttributeValue("type"))) {
                this.processChatMessage(from, to, packetId, appID, body, time, isOffline, child, context, timestamp);
            } else if (!TextUtils.isEmpty(body)) {
                MyLog.verbose("received a msg from " + from + ", msg ID=" + packetId);
                this.processChatMessage(from, to, packetId, appID, body, time, isOffline, child, context, timestamp);
            } else if (type != null && !this.handleAckMessage(packet, context)) {
                if (child.getElementName().equalsIgnoreCase("sim")) {
                    // A "sim" child with app_id "voip" passes its type and content to the VoIP
                    // service unchanged, with no decryption.
                    if (child.getAttributeValue("app_id").equalsIgnoreCase("voip")) {
                        String typeStr = child.getAttributeValue("type");
                        String contentStr = child.getAttributeValue("content");
                        this.sendVoipBroadcast(this.appContext, from, typeStr, contentStr);
                    }
                } else if (child.getElementName().equalsIgnoreCase("alert")) {
                    this.processAlert(child, from, context);
                } else if (child.getElementName().equals("group")) {
                    this.processGroupMessage(packetId, from, child, time, context);
                } else if (child.getElementName().equals("event")) {
                    this.handlePushItems(packetId, from, appID, child, context);
                } else if (child.getElementName().equals("ext")) {
                    if ("voip".equalsIgnoreCase(child.getAttributeValue("type"))) {
                        String subType = child.getAttributeValue("subtype");
                        CommonPacketExtension content = child.getChildByName("voip");
                        String contentStr = null;
                        if (content != null) {
                            contentStr = content.getAttributeValue("content");
                            if (!TextUtils.isEmpty(contentStr)) {
                                // The "ext" VoIP path decrypts non-empty content, unlike the "sim"
                                // path above.
                                contentStr = XMEncryptUtils.decrypt(contentStr);
                            }

                            MyLog.info("VOIP: receive the voip msg, the content is " + contentStr);
                            this.sendVoipBroadcast(this.appContext, from, subType, contentStr);
                        } else {
                            MyLog.verbose("failed to get the child for voip");
                        }
                    }
                } else if ("composing".equalsIgnoreCase(type)) {
                    this.sendComposingBroadcast(from, child);
                } else if ("talking".equalsIgnoreCase(type)) {
                    this.sendTalkingBroadcast(from);
                }
            }
        }

    }

    /**
     * Shows the private-message notification unless that screen is in front or the notification
     * mode is 0. Bit 1 of the mode turns on sound and bit 2 vibration; mode 3 turns on both.
     * Whether or not a notification is shown, the private-message list is refreshed and a toast
     * runnable is posted to the main handler.
     */
    private void showSixinNotification() {
        int notifyAudio = MLPreferenceUtils.getNotificationMode(this.appContext);
        if (!SixinManager.isForeground && notifyAudio != 0) {
            String title = this.appContext.getString(R.string.friend_list_menu_item_mail);
            String content = this.appContext.getString(R.string.sixin_notifi_content);
            Intent intent = new Intent(this.appContext, XMTabActivity.class);
            intent.putExtra("extra_sixin_conversation", true);
            boolean ringtoneNotification = (notifyAudio & 1) > 0;
            boolean vibrationNotification = (notifyAudio & 2) > 0;
            MLNotificationUtils.showMessageNotification(intent, this.appContext, null, title, content, ringtoneNotification, vibrationNotification, 0L, 1);
            ConversationListActivity.notifyNewMessage(this.appContext);
        }

        SixinManager.getInstance().refresh(this.appContext, true);
        CommonApplication.getHandler().post(new NewMessageToastRunnable(this));
    }

    /**
     * Pairing-chat version of the extension scan: "delay" sets time and offline, "profile" is
     * skipped, and the last other element becomes the child. Only a non-empty body is stored, but
     * a composing child is relayed either way.
     */
    private void processPplMessage(Message packet) {
        Context context = this.appContext.getApplicationContext();
        String body = packet.getBody();
        String from = packet.getFrom();
        String to = packet.getTo();
        String packetId = packet.getPacketID();
        String appID = PacketFields.getAppId(packet);
        Collection<CommonPacketExtension> packetExtensions = PacketFields.getExtensions(packet);
        long time = System.currentTimeMillis();
        boolean isOffline = false;
        String type = null;
        CommonPacketExtension child = null;
        if (packetExtensions != null) {
            for (CommonPacketExtension ext : packetExtensions) {
                if (ext instanceof CommonPacketExtension) {
                    if (ext.getElementName().equalsIgnoreCase("delay")) {
                        String stampString = ext.getAttributeValue("stamp");
                        if (stampString != null) {
                            try {
                                long stamp = ISO8601DateParser.parseIso8601(stampString).getTime() + ChannelApplication.serverOffset;
                                if (stamp < time) {
                                    time = stamp;
                                }

                                isOffline = true;
                            } catch (ParseException e) {
                                MyLog.warn(String.format("The timestamp (%s)cannot be converted to a propertime", stampString));
                            }
                        }
                    } else if (!ext.getElementName().equals("profile")) {
                        type = ext.getElementName();
                        child = ext;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(body)) {
            MyLog.verbose("received a msg from " + from + ", msg ID=" + packetId);
            this.processPplChatMessage(from, to, packetId, appID, body, time, isOffline, child, context);
        } else {
            MyLog.warn("接收到碰碰聊消息：but message body is empty!!");
        }

        if ("composing".equalsIgnoreCase(type)) {
            this.sendComposingBroadcast(from, child);
        }

    }

    /**
     * Returns the shared object, which is null until some handler has set notification fields.
     */
    public XmppMessageProcessor$NotificationData getNotificationData() {
        return this.notificationData;
    }

    /**
     * Sends MUC_NEW_AUDIO for group rooms and NEW_AUDIO otherwise, both with the same extras.
     */
    protected void sendAudioBroadcast(Context context, int buddyId, long messageId, int audioType, String targetAccount, Attachment attachment, boolean muc) {
        Intent intent = null;
        if (muc) {
            intent = new Intent("com.xiaomi.channel.MUC_NEW_AUDIO");
        } else {
            intent = new Intent("com.xiaomi.channel.NEW_AUDIO");
        }

        intent.putExtra("buddy_id", buddyId);
        intent.putExtra("message_id", messageId);
        intent.putExtra("target_account", targetAccount);
        intent.putExtra("audio_type", audioType);
        intent.putExtra("attachment", attachment);
        context.sendBroadcast(intent);
    }

    /**
     * Despite the name, nothing is broadcast: the VoIP data is posted as a handler message to the
     * VoIP receiver service and dropped when that handler is null.
     */
    protected void sendVoipBroadcast(Context context, String from, String type, String content) {
        VoipMsgReceiverService service = VoipMsgReceiverService.getInstance();
        android.os.Message msg = new android.os.Message();
        msg.obj = new VoipMsgReceiverService.VoipMessageEntity(context, from, type, content);
        if (service.handler != null) {
            service.handler.sendMessage(msg);
        }

    }

    /**
     * Same as sendVoipBroadcast, but also passes the chat type; group callers pass "group".
     */
    protected void sendGroupVoipBroadcast(Context context, String from, String chatType, String type, String content) {
        VoipMsgReceiverService service = VoipMsgReceiverService.getInstance();
        android.os.Message msg = new android.os.Message();
        msg.obj = new VoipMsgReceiverService.VoipMessageEntity(context, from, chatType, type, content);
        if (service.handler != null) {
            service.handler.sendMessage(msg);
        }

    }

    /**
     * Entry point: a null packet is ignored. Type "ppl" goes to the pairing path, and a MUC type
     * or room sender goes to MucMessageProcessor. Otherwise "ack" is applied, "alert" uses only
     * the first extension, and an empty or "chat" type reaches processPeerMessage unless the
     * sender is blocked. Group or room JIDs and senders without an account skip the block check.
     * All other types are dropped.
     */
    public void processMessage(Message packet) {
        if (packet != null) {
            Context context = this.appContext.getApplicationContext();
            String from = packet.getFrom();
            Collection<CommonPacketExtension> packetExtensions = PacketFields.getExtensions(packet);
            String type = PacketFields.getType(packet);
            if ("ppl".equals(type)) {
                MyLog.info("receive a ppl message:" + packet.toString());
                this.processPplMessage(packet);
            } else if (!MucMessage.isMuc(type) && !JIDUtils.isMucJid(JIDUtils.getAccount(packet.getFrom()))) {
                if ("ack".equals(type)) {
                    this.handleAckMessage(packet, context);
                } else if ("alert".equals(type)) {
                    if (packetExtensions != null && packetExtensions.size() > 0) {
                        CommonPacketExtension alertExt = (CommonPacketExtension)((List)packetExtensions).get(0);
                        this.processAlert(alertExt, from, context);
                    }
                } else if ((TextUtils.isEmpty(type) || "chat".equals(type)) && (TextUtils.isEmpty(JIDUtils.getAccount(from)) || JIDUtils.isGroupJid(from) || JIDUtils.isMucJid(from) || !MLCommonUtils.isBlocked(context, JIDUtils.getAccount(from)))) {
                    this.processPeerMessage(packet);
                }
            } else {
                MucMessageProcessor mp = MucMessageProcessor.getInstance(this.appContext);
                mp.processPeerMessage(packet);
            }

        }
    }

    /**
     * Builds an OpenApplication from an "application" element and returns null for any other
     * element name. Each "param" child is URL-encoded into a query fragment with a leading "&":
     * params (a, 1) and (b, "x y") give "&a=1&b=x+y". Display, payload and thumbnail come from the
     * content of the matching children, and each is null when its child is missing.
     */
    protected OpenApplication parseOpenApplication(CommonPacketExtension ext) {
        OpenApplication result = null;
        if ("application".equals(ext.getElementName())) {
            String id = ext.getAttributeValue("id");
            String appName = ext.getAttributeValue("name");
            String from = ext.getAttributeValue("from");
            String to = ext.getAttributeValue("to");
            List<CommonPacketExtension> params = ext.getChildrenByName("param");
            String paramString = null;
            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder();

                for (CommonPacketExtension param : params) {
                    sb.append("&");
                    sb.append(URLEncoder.encode(param.getAttributeValue("name")));
                    sb.append("=");
                    sb.append(URLEncoder.encode(param.getAttributeValue("value")));
                }

                paramString = sb.toString();
            }

            CommonPacketExtension displayExt = ext.getChildByName("display");
            String display = null;
            if (displayExt != null) {
                display = displayExt.getContent();
            }

            CommonPacketExtension payloadExt = ext.getChildByName("payload");
            String payload = null;
            if (payloadExt != null) {
                payload = payloadExt.getContent();
            }

            CommonPacketExtension thumbExt = ext.getChildByName("transfer");
            String thumb = null;
            if (thumbExt != null) {
                thumb = thumbExt.getContent();
            }

            result = new OpenApplication(id, appName, paramString, display, payload, thumb, null, from, to);
        }

        return result;
    }

    /**
     * Builds an Attachment from an attachment, image, audio or video element; any other element
     * returns null. filesize must parse as a long or the attachment is dropped, while a bad
     * play_time becomes 0. mime_type, filename and resid are all required. A stored attachment
     * with the same resource id is reused; otherwise a new one with id 0 is made, and a tmpid is
     * stored as its extra.
     */
    protected Attachment parseAttachment(CommonPacketExtension ext) {
        Attachment result = null;
        if ("attachment".equals(ext.getElementName()) || "image".equals(ext.getElementName()) || "audio".equals(ext.getElementName()) || "video".equals(ext.getElementName())) {
            String mimeType = ext.getAttributeValue("mime_type");
            String filename = ext.getAttributeValue("filename");
            String resId = ext.getAttributeValue("resid");
            String fileSize = ext.getAttributeValue("filesize");
            String playTime = ext.getAttributeValue("play_time");
            String extension = ext.getAttributeValue("extension");
            int playTimeInt = 0;
            if (!TextUtils.isEmpty(playTime)) {
                try {
                    playTimeInt = Integer.valueOf(playTime);
                } catch (NumberFormatException e) {
                    ;
                }
            }

            long size;
            try {
                // Long.valueOf throws NumberFormatException for a null or non-numeric filesize,
                // for example "abc", so the attachment is dropped.
                size = Long.valueOf(fileSize);
            } catch (NumberFormatException e) {
                MyLog.info("drop attachment: mimeType: " + mimeType + ", filename:" + filename + ", resId:" + resId + ", filesize = " + fileSize);
                return result;
            }

            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(filename) && !TextUtils.isEmpty(resId)) {
                long id = WifiMessage.Att.queryIdByResourceId(resId, this.appContext);
                // Reusing the stored row keeps download state and local data for a resource that
                // arrived before, instead of creating a duplicate.
                if (id != 0L) {
                    result = AttachmentUtils.getAttachment(id, this.appContext);
                } else {
                    result = new Attachment(0L, mimeType, filename, resId, null, size, 2, playTimeInt, extension);
                }

                String tmpId = ext.getAttributeValue("tmpid");
                if (!TextUtils.isEmpty(tmpId)) {
                    ((Attachment)result).setExtra(tmpId);
                }
            } else {
                MyLog.info("drop attachment: mimeType: " + mimeType + ", filename:" + filename + ", resId:" + resId);
            }
        }

        return result;
    }
}
