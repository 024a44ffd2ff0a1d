/*
 * Receives and sends group ("muc") chat messages. Incoming XMPP packets and IQ-result batches
 * become MucMessage objects, which update the group's stored sequence state, the message cache,
 * the thread summary, attachments and reminders. Outgoing text, file, location and pending
 * messages are usually cached and shown in the thread first, then posted as typed messages to a
 * worker queue, where the handle* methods build the packet and send it through PushSender. Each
 * group's last message sequence and modify time live as JSON in its buddy entry's external ids,
 * read and written through BigGroupInfo and saved back with saveBuddyEntry after each change. One
 * lazily created instance owns the application context and the worker until showSixinNotification
 * tears both down.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.service.GroupIQFactory;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageProcessor;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageProcessor$AutoDownloadProgress;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.ui.ConversationListActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.AutoDownloadTask;
import com.xiaomi.channel.util.EventWorker;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;
import com.xiaomi.push.service.PushSender;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;

public class MucMessageProcessor extends XmppMessageProcessor {
    private MLWorker worker;
    /**
     * Lazily created by getInstance. showSixinNotification sets it back to null, so the next
     * getInstance call builds a new processor with a new worker.
     */
    private static MucMessageProcessor instance = null;
    /**
     * Name of the extension that marks a receipt for a message this user sent. Its "id" attribute
     * is the local message id. handleReceivedMessage takes that branch instead of building a new
     * MucMessage.
     */
    public static final String SENT_TAG = "sent";
    /**
     * Name of the extension whose "seq", "time" and "nick" children carry the server sequence,
     * send time and sender nick.
     */
    public static final String METAINFO_TAG = "metainfo";
    /**
     * Set as the channel id on every outgoing group packet. As the attachment "type" attribute, it
     * marks message type 12 both when building (buildAttachmentExtension) and when parsing
     * (toMucMessage).
     */
    public static final String ONE_FLAG = "1";
    /**
     * Application context taken in the constructor and used by nearly every method.
     * showSixinNotification sets it to null.
     */
    Context context;

    /**
     * "what" codes for messages on the worker queue. Each post or send method below sets exactly
     * one of them, and the handle* methods check the code before acting.
     */
    public static final int MSG_SEND = 1001;
    public static final int MSG_CANCEL = 1002;
    public static final int MSG_RECEIVE_BATCH = 1003;
    public static final int MSG_SAVE = 1004;
    public static final int MSG_UPLOAD = 1005;
    public static final int MSG_IQ = 1006;
    public static final int MSG_LOCATION = 1007;
    public static final int MSG_RETRY = 1008;
    public static final int MSG_TEXT = 1009;
    public static final int MSG_EVENT = 1010;

    /**
     * Attached to the worker in the constructor. It holds a reference to this processor so queued
     * messages can be routed back to the handle* methods.
     */
    private final MLWorker.HandlerMessageListener handlerListener = new MucProcessorHandlerListener(this);

    /**
     * Creates the processor on the first call. Later calls return the same instance and ignore
     * their context argument until showSixinNotification clears it.
     */
    public static MucMessageProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new MucMessageProcessor(context);
        }
        return instance;
    }

    /**
     * The application context is used for both the superclass and the field, so an Activity passed
     * in is not kept alive by the singleton. The worker is created and wired to handlerListener
     * before any post method can run.
     */
    private MucMessageProcessor(Context context) {
        super(context.getApplicationContext(), new Vector<>(), new Vector<>(),
                new Vector<>(), new Vector<>());
        this.worker = new MLWorker("MucMessageProcessor");
        this.worker.addListener(handlerListener);
        this.context = context.getApplicationContext();

    }

    /**
     * Updates the group's thread summary with the localized "me" label, a colon and the message
     * tip, passing false as the unread flag. This suits messages the user just sent. If the group
     * has no stored buddy entry, nothing is updated.
     */
    public void refreshThread(MucMessage muc) {
        BuddyEntryDetail beDetail = WifiMessage$Buddy.getDetailByAccount(muc.getGroupId(), context);
        if (beDetail != null) {
            WifiMessage.Threads.updateThread(beDetail.entry.rowId, context,
                    context.getResources().getString(R.string.me) + ":" + getMessageTip(muc.getBody(), muc.getMessageType()), false, muc.getMessageType(), false,
                    muc.getSendTime(), muc.getMsgId());
        }
    }

    /**
     * Public entry point for an incoming packet. The whole receive path runs synchronously on the
     * caller's thread.
     */
    public void processPeerMessage(final Message msg) {
        handleReceivedMessage(msg);
    }

    /**
     * Handles only packets whose type is an error. Each one is logged with its XML. When the
     * "error" extension's type attribute is "cancel", a delayed MSG_CANCEL is scheduled. Any other
     * error type is only logged.
     */
    private void processPplMessage(Message message) {

        if (message != null && MucMessage.isError(PacketFields.getType(message))) {
            MyLog.error(new Exception("receive an error message:"
                    + message.toXML()));

            message.getFrom();
            CommonPacketExtension error = PacketFields.getExtension(message, "error");

            if (error != null) {
                final String errorType = error.getAttributeValue("type");
                if (!TextUtils.isEmpty(errorType) && "cancel".equals(errorType)) {
                    cancelPending();
                }
            }
        }
    }

    /**
     * Wraps one entry in a single-element list for bulkInsertEntries, passing isNew through. A
     * null entry is ignored.
     */
    private void saveBuddyEntry(BuddyEntry be, boolean isNew) {
        if (be != null) {
            ArrayList<BuddyEntry> beList = new ArrayList<BuddyEntry>();
            beList.add(be);
            WifiMessage$Buddy.bulkInsertEntries(context, beList, isNew);
        }
    }

    /**
     * Several calls made within one second collapse into a single MSG_CANCEL, delivered one second
     * after the last call. For example, calls at 0 ms and 600 ms produce one cancel at about 1600
     * ms.
     */
    public void cancelPending() {
        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_CANCEL;
        // drop any queued cancel and post a fresh one a second later
        worker.removeMessages(msg.what);
        worker.sendMessageDelayed(msg, 1000);
    }

    /**
     * Builds one start, stop or other IQ for a single group and sends it through PushSender. When
     * the group's entry has external ids with a group id, both bundles are keyed by that id: seq
     * holds the requested sequence and the other holds the stored last modify time. For example,
     * pullold with seq 120 gives gid→120. If the entry or its external ids are missing, the IQ
     * goes out with empty bundles. A present entry with an empty group id returns without sending.
     */
    void sendGroupIq(GroupIQFactory.ACTION_TYPE action, String groupId, long seq) {
        MyLog.verbose("send iq action: " + action.toString() + ",time:" + System.currentTimeMillis());
        Bundle gidsAndSeqs = new Bundle();
        Bundle gidsAndModifytimes = new Bundle();
        Set<Integer> typeFilter = new HashSet<Integer>();
        typeFilter.add(18);
        BuddyCache.initialize(context);
        final BuddyEntry beInner = BuddyCache.getByAccount(groupId, context);
        if (beInner != null && !TextUtils.isEmpty(beInner.getExternalIds())) {
            final BigGroupInfo bgInfo = new BigGroupInfo(beInner.getExternalIds());
            final String gid = bgInfo.getGroupId();
            if (TextUtils.isEmpty(gid)) {

                return;
            } else {
                final long maxSeqid = bgInfo.getLastModifyTime();

                gidsAndSeqs.putLong(gid, seq);
                gidsAndModifytimes.putLong(gid, maxSeqid);
            }
        }

        IQ iq = null;

        // start and stop are sent as IQ SET. Every other action, such as pullold, is sent as GET
        // with the same bundles.
        if (action == GroupIQFactory.ACTION_TYPE.start || action == GroupIQFactory.ACTION_TYPE.stop) {
            iq = GroupIQFactory.createIQ("im.example", IQ.Type.SET,
                    action,
                    gidsAndSeqs,
                    gidsAndModifytimes);
        } else {
            iq = GroupIQFactory.createIQ("im.example", IQ.Type.GET,
                    action,
                    gidsAndSeqs,
                    gidsAndModifytimes);
        }
        if (iq != null) {
            // The sender is the full JID including the resource. sendSyncIq uses the bare JID
            // instead.
            iq.setFrom(XiaoMiAccount.getInstance(context).getJidWithResource());
            MyLog.verbose(iq.toXML());

            PushSender.getInstance(context).sendPacket(iq);
        }
    }

    /**
     * Sends one GET sync IQ covering every cached entry of buddy type 18 whose external ids hold a
     * group id. For example, groups g1 with last seq 50 and g2 with last seq 7 give the seq bundle
     * {g1:50, g2:7}. The modify-time bundle follows the same keys. Entries without a group id are
     * skipped, and an empty cache still sends an IQ with empty bundles. The parameter context is
     * used for the cache and the sender. The JID is read through the field context.
     */
    void sendSyncIq(Context context) {
        Bundle gidsAndSeqs = new Bundle();
        Bundle gidsAndModifytimes = new Bundle();
        Set<Integer> typeFilter = new HashSet<Integer>();
        typeFilter.add(18);
        BuddyCache.initialize(context);
        List buddies = BuddyCache.getEntriesByTypes(context, typeFilter);
        if (buddies != null) {
            for (BuddyEntry be : (List<BuddyEntry>) buddies) {
                if (!TextUtils.isEmpty(be.getExternalIds())) {
                    BigGroupInfo bgInfo = new BigGroupInfo(be.getExternalIds());
                    String gid = bgInfo.getGroupId();
                    if (!TextUtils.isEmpty(gid)) {
                        long maxSeqid = bgInfo.getLastModifyTime();
                        gidsAndSeqs.putLong(gid, bgInfo.getLastMsgSeq());
                        gidsAndModifytimes.putLong(gid, maxSeqid);
                    }
                }
            }
        }
        String jid = XiaoMiAccount.getInstance(this.context).getJid();
        IQ iq = GroupIQFactory.createIQ("im.example", IQ.Type.GET, GroupIQFactory.ACTION_TYPE.sync,
                gidsAndSeqs, gidsAndModifytimes);
        iq.setFrom(jid);
        MyLog.verbose(iq.toXML());
        PushSender.getInstance(context).sendPacket(iq);
    }

    /**
     * notifyType 0 turns notifications off. Otherwise bit 1 asks for vibration and bit 2 for a
     * ring, so 3 gives both. A group whose flags have bit 2 set gets no popup at all. The body
     * fills the format string with the group name and a label for the message type, falling back
     * to defaultTittle when the label is empty. The intent carries the group's account id under
     * "forward_muc_bundle".
     */
    private void showGroupNotification(final Context context, final long buddyId, final String groupName, final int msgType,
                                       final String defaultTittle) {
        int groupSettings = WifiMessage$Buddy.getFlagsById(buddyId, context);
        int notifyType = MLPreferenceUtils.getNotifyType(context);

        if (notifyType != 0) {
            boolean shouldVibrate = (notifyType & 1) > 0;
            boolean shouldRing = (notifyType & 2) > 0;
            boolean shouldPopup = (groupSettings & 2) == 0;
            if (shouldPopup) {
                String StrFormat = context.getString(R.string.whose_group_message);
                String tittleString = AttachmentUtils.getTypeLabel(context, msgType);
                if (TextUtils.isEmpty(tittleString)) {
                    tittleString = defaultTittle;
                }
                String body = String.format(StrFormat, groupName,
                        tittleString);
                String title = context.getString(R.string.miliao)
                        + context.getString(R.string.msg);
                Intent intent = new Intent(context, XMTabActivity.class);
                Bundle bundle = new Bundle();
                BuddyEntryDetail beDetail = WifiMessage$Buddy.getDetailById(buddyId, this.context);
                bundle.putString("account_name", beDetail.entry.accountId);
                intent.putExtra("forward_muc_bundle", bundle);

                MLNotificationUtils.showNotification(intent, context, R.drawable.notification_icon, null, title,
                        body, shouldVibrate, shouldRing, buddyId,
                        1);
            }
        }
    }

    /**
     * Replaces the body with a localized tip for media and remind types: 2 and 17 become the image
     * tip, 3 and 10 the speech tip, 6 the location tip, and 18–20 the remind tip. Any other type,
     * including 1, keeps the tip passed in, which callers set to the message body.
     */
    private String getMessageTip(String tip, int msgType) {
        switch (msgType) {
            case 2:
            case 17:
                tip = context.getResources().getString(R.string.wall_float_input_forward_original_type_image);
                break;
            case 3:
            case 10:
                tip = context.getResources().getString(R.string.wall_float_input_forward_original_type_speech);
                break;
            case 6:
                tip = context.getResources().getString(R.string.thread_tips_location);
                break;
            case 18:
            case 19:
            case 20:
                tip = context.getResources().getString(R.string.thread_tips_remind);
                break;
            default:
                break;
        }
        return tip;
    }

    /**
     * Writes "author:tip" as the group's thread summary. The author is the sender's display name,
     * or the localized "me" when the sender is the signed-in user. When incrOrClearCount is true,
     * the conversation list is told about a new message and the same flag goes to updateThread.
     * Inbound and outbound messages reach updateThread with identical arguments.
     */
    private void notifyThread(MucMessage mucMessage, boolean incrOrClearCount) {
        int buddyId = WifiMessage$Buddy.getIdByAccountName(mucMessage.getGroupId(), context);

        String tip = mucMessage.getBody();

        if (incrOrClearCount) {
            ConversationListActivity.notifyNewMessage(context);
        }
        tip = getMessageTip(tip, mucMessage.getMessageType());
        String author = mucMessage.getDisplayName();
        if (XiaoMiAccount.getInstance(context).getUserId().equals(mucMessage.getFromId())) {
            author = context.getResources().getString(R.string.me);
        }
        if (mucMessage.isInbound()) {
            WifiMessage.Threads.updateThread(buddyId, context, author + ":" + tip,
                    incrOrClearCount,
                    mucMessage.getMessageType(), true,
                    mucMessage.getSendTime(), mucMessage.getMsgId());
        } else {
            WifiMessage.Threads.updateThread(buddyId, context, author + ":" + tip,
                    incrOrClearCount,
                    mucMessage.getMessageType(), true,
                    mucMessage.getSendTime(), mucMessage.getMsgId());
        }
    }

    /**
     * Makes stored rows for the group match the cached list by deleting all of them and then
     * bulk-inserting the cache. Deletion must come first, or the cached messages would be stored
     * twice. An empty group id, or an empty or missing cached list, leaves storage untouched.
     */
    void deleteGroupMessages(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            List<MucMessage> pplMessageList = MucMessageCache.getInstance().getMessages(groupId);
            if (pplMessageList != null && pplMessageList.size() > 0) {
                WifiMessage$Sms.deleteMucMessages(groupId, context);
                WifiMessage$Sms.bulkInsertMucMessages(pplMessageList, context);
            }
        }
    }

    private void handleReceivedMessage(final Message message) {
        MyLog.verbose("MucMsg: 收到一条大群消息：" + message.toXML());
        boolean isError = MucMessage.isError(PacketFields.getType(message));
        // Only muc, chat and error packet types continue. Any other type is dropped silently.
        if (message == null || (!MucMessage.isMuc(PacketFields.getType(message)) && !MucMessage.isChatType(PacketFields.getType(message)) && !isError)) {
            return;
        }

        String xmppJID = JIDUtils.getBareJID(message.getFrom());
        // Packets whose bare sender JID is not a group JID are ignored, even if their type
        // matched.
        if (!JIDUtils.isMucJID(xmppJID)) {
            return;
        }
        if (isError) {
            processPplMessage(message);
            return;
        }
        // The group id is the local part of the bare group JID.
        String groupId = JIDUtils.getLocalPart(xmppJID);
        BuddyEntryDetail beDetail = WifiMessage$Buddy.getDetailByAccount(groupId, this.context);
        boolean isNewBe = false;
        // A group not yet stored gets a fresh entry of the type that sendSyncIq filters on. It is
        // flagged new so saveBuddyEntry inserts it as such.
        if (beDetail == null) {
            beDetail = new BuddyEntryDetail(new BuddyEntry(groupId));
            beDetail.entry.buddyType = 18;
            isNewBe = true;
        }
        BigGroupInfo groupInfo = null;

        // Without stored external ids, the entry is fetched from the server with BigGroupApi,
        // starting from a BigGroupInfo that holds only the group id. Otherwise the state is parsed
        // from the stored JSON.
        if (beDetail.entry == null || TextUtils.isEmpty(beDetail.entry.getExternalIds())) {
            groupInfo = new BigGroupInfo();
            groupInfo.setGroupId(groupId);
            beDetail.entry = new BigGroupApi(this.context).fetchGroupEntry(groupId,
                    XiaoMiAccount.getInstance(this.context).getUserId(),
                    groupInfo);
        } else {
            groupInfo = new BigGroupInfo(beDetail.entry.getExternalIds());
        }
        // Receipt branch. The "sent" id names the local outgoing message, and metainfo supplies
        // the server seq and time. The cached message gets both, and the group's last seq is set
        // to the receipt's seq even if that is lower than the stored one. A receipt without
        // metainfo changes nothing.
        if (PacketFields.getExtension(message, SENT_TAG) != null) {
            String id = PacketFields.getExtension(message, SENT_TAG).getAttributeValue("id");
            CommonPacketExtension metaInfo = PacketFields.getExtension(message, METAINFO_TAG);
            if (metaInfo != null) {
                String groupSeqString = metaInfo.getChildByName("seq").getText();
                long groupSeq = Long.parseLong(groupSeqString);
                String timeStampStr = metaInfo.getChildByName("time").getText();

                // Receipts missing an id, seq text or time text return without touching the cache
                // or the entry.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(groupSeqString)
                        || TextUtils.isEmpty(timeStampStr)) {
                    return;
                }
                try {
                    long timestampLong = Long.parseLong(timeStampStr);
                    groupInfo.setLastMsgSeq(groupSeq);
                    beDetail.entry.setExternalIds(groupInfo.toJson());
                    MucMessageCache.getInstance().updateSentMessage(id, groupSeq, timestampLong,
                            context);
                    saveBuddyEntry(beDetail.entry, isNewBe);
                } catch (NumberFormatException e) {
                    MyLog.error(e);
                }
            }
        } else {
            try {
                // Content branch. A NumberFormatException from parsing the packet id or time
                // inside toMucMessage is caught below and only logged, so the message is dropped.
                MucMessage mucMessage = toMucMessage(message,
                        WifiMessage$Buddy.getIdByAccountName(groupId, this.context), groupInfo,
                        beDetail.entry);
                if (mucMessage == null) {
                    MyLog.error(new Exception("message转换成mucMessage返回null"));
                } else {
                    // A message is new only when its id is above the stored last seq. For example,
                    // with a stored value of 100, id 101 is new: it is appended, the thread is
                    // notified and 101 is saved. Id 95 is treated as older history and prepended,
                    // and neither the seq nor the thread changes.
                    boolean SeqIdChanged = groupInfo.getLastMsgSeq() < mucMessage
                            .getMsgId();
                    if (SeqIdChanged) {
                        groupInfo.setLastMsgSeq(mucMessage.getMsgId());
                        if (beDetail != null && beDetail.entry != null) {
                            beDetail.entry.setExternalIds(groupInfo.toJson());
                            saveBuddyEntry(beDetail.entry, isNewBe);
                        }
                    }
                    // Second chance at the nick from the group member list, using the group info
                    // loaded above.
                    if (TextUtils.isEmpty(mucMessage.getSenderNick())) {
                        GroupMember gm = groupInfo.getMember(mucMessage.getFromId());
                        if (gm != null) {
                            mucMessage.setSenderNick(gm.getNick());
                        }
                    }
                    if (SeqIdChanged) {
                        MyLog.verbose("这是一条新的消息：消息id" + mucMessage.getMsgId()
                                + ",本地 seq=" + groupInfo.getLastMsgSeq());

                        // The unread count is raised and the conversation list notified only when
                        // this group is not the one open in MucComposeMessageActivity.
                        boolean notifyAndIncrCount = MucComposeMessageActivity.getCurrentBuddyId() != beDetail.entry.rowId;

                        MucMessageCache.getInstance().appendMessage(mucMessage);
                        notifyThread(mucMessage, notifyAndIncrCount);
                    } else {
                        MucMessageCache.getInstance().prependMessage(mucMessage);

                    }
                }
            } catch (NumberFormatException e) {
                MyLog.error(e);
            }
        }
    }

    /**
     * Sends when the body is non-empty or there is at least one extension. A packet with neither
     * is not sent; a warning with the call stack is logged instead. The packet starts as type
     * "chat" and is switched to "muc" after the extensions are added, just before sending. The log
     * names only the first extension's element name.
     */
    public void sendXmppMessage(String body, String to,
                                String messageId, ArrayList<CommonPacketExtension> extraData,
                                boolean isGroupMsg) {
        if (!(TextUtils.isEmpty(body) && (extraData == null || extraData
                .isEmpty()))) {
            Message message = PacketFields.newMessage(to, "chat");
            message.setBody(body);
            message.setPacketID(messageId);
            PacketFields.setChannelId(message, ONE_FLAG);
            if (extraData != null) {
                for (CommonPacketExtension data : extraData) {

                    message.addExtension(data);
                }
            }
            PacketFields.setType(message, "muc");
            PushSender.getInstance(context).sendPacket(message);
            if (extraData != null && extraData.size() > 0)
                MyLog.info("sending a Xmpp message to" + to + " id="
                        + messageId + " ext=" + extraData.get(0).getElementName());
            else {
                MyLog.info("sending a Xmpp message to "
                        + to + " id="
                        + messageId);
            }
        } else {
            MyLog.warn("error, trying to send a empty message.\n callstack:"
                    + CommonUtils.getCallStack());
        }
    }

    /**
     * names and values are parallel lists that must stay in the same order, because the extension
     * pairs them by position. tmpid is added to both only when non-empty, play_time only for
     * audio, and type only for mediaType 12. att.url is sent as the mime type and att.location as
     * the filename.
     */
    private CommonPacketExtension buildAttachmentExtension(Attachment att,
                                                           String tmpId, int mediaType) {
        final int size = 4;
        ArrayList<String> names = new ArrayList<String>(size);
        names.add("mime_type");
        names.add("resid");
        names.add("filename");
        names.add("filesize");
        names.add("extension");
        if (!TextUtils.isEmpty(tmpId)) {
            names.add("tmpid");
        }
        ArrayList<String> values = new ArrayList<String>(size);
        values.add(att.url);

        // The resource id is sent encrypted. If encryption throws, the error is logged and the raw
        // thumbnail value is sent instead. A null thumbnail is sent as null.
        String resourceId = att.thumbnail;
        if (att.thumbnail != null) {
            try {
                resourceId = XMEncryptUtils.encrypt(att.thumbnail);
            } catch (Exception e) {
                MyLog.error("error to encrypt resource id", e);
            }
        }
        values.add(resourceId);
        values.add(att.location);
        values.add(String.valueOf(att.size));
        values.add(att.extension);
        if (!TextUtils.isEmpty(tmpId)) {
            values.add(tmpId);
        }
        // The media type comes from att.url, the value sent as mime_type. For audio, att.height is
        // sent as the play time.
        int type = MediaTypes.getMediaType(att.url);
        if (MediaTypeChecker.isAudio(type)) {
            names.add("play_time");
            values.add(String.valueOf(att.height));
        }

        // This "type"="1" attribute is what toMucMessage reads back to set message type 12.
        if (mediaType == 12) {
            names.add("type");
            values.add(ONE_FLAG);
        }

        return new CommonPacketExtension("attachment", "xm:chat_att", names,
                values);
    }

    /**
     * Stores a reminder from an "ext" element whose type is "alarm" and returns the new row id. It
     * returns -1 when buddyId is not positive, the type is different, or there is no "alarm"
     * child. The row records time, repeat mode, status 0, the bare sender JID, and either the text
     * from the "body" child or an inserted attachment. An attachment that cannot be parsed stores
     * a localized error text instead. is_accepted is 0 when the group-remind preference (default
     * true) is on and 1 when it is off.
     */
    private long saveRemindAlarm(String msgId, String from, String body,
                                 long timeStamp, long type, long buddyId,
                                 CommonPacketExtension remindEx, Context context) {
        long remindId = -1;
        if (buddyId > 0) {

            boolean isGroupRemindAtive = MLPreferenceUtils.getBoolean(context, "pref_accept_group_remind_enable", true);
            String extType = remindEx.getAttributeValue("type");
            if ("alarm".equalsIgnoreCase(extType)) {
                CommonPacketExtension alarm = remindEx.getChildByName("alarm");
                if (alarm != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_id",
                            ChannelApplication.nextSid(context));
                    // time and repeat are parsed as longs. Non-numeric values throw
                    // NumberFormatException to the caller before anything is inserted.
                    long remindTime = Long.parseLong(alarm.getAttributeValue("time"));

                    contentValues.put("remind_time", remindTime);
                    long repeatMode = Long.parseLong(alarm.getAttributeValue("repeat"));

                    contentValues.put("repeat_mode", repeatMode);
                    contentValues.put("remind_status", 0);
                    contentValues.put("is_accepted",
                            isGroupRemindAtive ? 0 : 1);
                    contentValues.put("buddy_id", buddyId);
                    contentValues.put("from_or_to",
                            JIDUtils.getBareJID(from));
                    CommonPacketExtension attachment = alarm
                            .getChildByName("attachment");
                    if (attachment == null) {

                        contentValues.put("remind_text",
                                alarm.getChildByName("body").getAttributeValue(
                                        "txt"));
                        contentValues.put("attachment_id", 0);
                    } else {
                        Attachment attach = parseAttachment(attachment);
                        if (attach != null) {

                            long attachmentId = WifiMessage.Att.insertAttachment(
                                    attach, context);
                            contentValues.put("remind_text", "");
                            contentValues.put(
                                    "attachment_id",
                                    attachmentId);
                        } else {
                            contentValues
                                    .put("remind_text",
                                            context.getString(R.string.remind_parser_attachment_error));
                            contentValues.put("attachment_id", 0);
                        }
                    }
                    remindId = WifiMessage$Remind.insertRemindValues(contentValues,
                            context);
                    MyLog.verbose(" received a remind message from "
                            + from
                            + " remindType="
                            + (buddyId > 0 ? "group" : "single")
                            + " and "
                            + (attachment == null ? "textRemind"

                            : "audioRemind") + ", remindToggleStatus="
                            + isGroupRemindAtive);
                    // An alarm is broadcast only when group reminders are on and the time is still
                    // ahead. For example, a reminder ten minutes out is scheduled. One already
                    // past is stored but never scheduled.
                    if (isGroupRemindAtive && remindTime > System.currentTimeMillis()) {
                        Intent intent = new Intent(context,
                                RemindManagerReceiver.class);
                        intent.setAction("com.xiaomi.channel.add_remind_alarm");
                        intent.setData(ContentUris.withAppendedId(
                                WifiMessage$Remind.CONTENT_URI, remindId));
                        context.sendBroadcast(intent);
                    }
                }
            }
        } else {
            remindId = -1;
        }
        return remindId;
    }

    /**
     * Converts one group packet into a MucMessage, or returns null when the sender is not a group
     * JID. The packet id becomes the numeric message id and the key for the stored attachment. The
     * resource part of the sender is the sender's user id, which decides direction. Besides
     * building the message, this stores attachments and reminders and may fetch and store the
     * sender's buddy entry, so it has side effects even for messages callers later discard.
     */
    private MucMessage toMucMessage(Message message,
                                    final int buddyId,
                                    final BigGroupInfo groupInfo,
                                    final BuddyEntry be) {
        MucMessage mucMessage = new MucMessage();

        String xmppJID = JIDUtils.getBareJID(message.getFrom());

        if (TextUtils.isEmpty(xmppJID) || !JIDUtils.isMucJID(xmppJID)) {
            return null;
        }
        String from = JIDUtils.getResource(message.getFrom());
        String to = message.getTo();
        String id = message.getPacketID();
        // Non-numeric packet ids throw NumberFormatException here. handleReceivedMessage catches
        // and logs it. handleReceiveMsgList does not catch it.
        mucMessage.setMsgId(Long.parseLong(id));

        String body = message.getBody();
        String groupId = JIDUtils.getLocalPart(xmppJID);
        to = JIDUtils.getLocalPart(to);
        mucMessage.setGroupId(groupId);
        mucMessage.setGroupId(groupId);
        mucMessage.setToId(to);
        mucMessage.setBody(body);
        // timeStamp defaults to now for the reminder row. The message's send time is set only when
        // metainfo has a "time" child.
        long timeStamp = System.currentTimeMillis();
        String nickname = null;
        CommonPacketExtension metaInfo = PacketFields.getExtension(message, METAINFO_TAG);
        if (metaInfo != null) {
            CommonPacketExtension time = metaInfo.getChildByName("time");
            if (time != null) {
                timeStamp = Long.parseLong(time.getText());
                mucMessage.setSendTime(timeStamp);
            }
            CommonPacketExtension nicknameExt = metaInfo.getChildByName("nick");
            if (nicknameExt != null) {
                nickname = nicknameExt.getText();
                mucMessage.setSenderNick(nickname);
            }
        } else {
            MyLog.error(new Exception("metaInfo is null! message:"
                    + message.toXML()));
        }
        CommonPacketExtension alarmEx = PacketFields
                .getExtension(message, "ext");
        CommonPacketExtension attachmentsExt = PacketFields
                .getExtension(message, "attachment");
        CommonPacketExtension locationExt = PacketFields
                .getExtension(message, "location");

        // Type 1 is the default. An attachment sets the type from its mime type, or to 12 when its
        // type attribute is "1". A location element sets 6. An alarm extension overrides any of
        // these with 20.
        int msgType = 1;
        boolean incoming = true;
        // With no sender resource, the message stays incoming and its from id is left unset.
        if (!TextUtils.isEmpty(from)) {
            incoming = !from.equals(XiaoMiAccount.getInstance(context)
                    .getUserId());
            mucMessage.setFromId(from);
        }

        Attachment att = null;

        if (attachmentsExt != null) {
            att = parseAttachment(attachmentsExt);
            if (att != null) {
                msgType = MediaTypes.getMediaType(att.url);
                String type = attachmentsExt.getAttributeValue("type");
                if (ONE_FLAG.equals(type)) {
                    msgType = 12;
                }
                MyLog.info("received group msg id = " + id + ", type = " + att.url + ", resId=" + att.thumbnail);
            }
        } else if (locationExt != null
                && "location".equals(locationExt.getElementName())) {
            String longitude = locationExt.getAttributeValue("lon");
            String latitude = locationExt.getAttributeValue("lat");
            // A location becomes an attachment whose key is built from the lon and lat attributes.
            // Only its second constructor argument is filled.
            att = new Attachment(null, XmppMessageProcessor.buildLocationKey(context, longitude,
                    latitude), null, null, 0, 0);

            msgType = 6;
        }
        long insertAlarm = 0;
        // An alarm counts only when a buddy entry was supplied. The remind id stays 0 when there
        // is none and -1 when saveRemindAlarm declined to store it.
        if (alarmEx != null && (alarmEx.getAttributeValue("type").equals("alarm"))
                && be != null) {

            insertAlarm = saveRemindAlarm(id, xmppJID, body, timeStamp,
                    be.rowId, buddyId,
                    alarmEx, this.context);
            msgType = 20;
        }
        mucMessage.setBody(body);
        mucMessage.setInbound(incoming);
        // Outbound status is 0 for incoming messages and 2 for this user's own messages echoed
        // back.
        mucMessage.setOutboundStatus(incoming ? 0 : 2);
        mucMessage.setRemindId(insertAlarm);
        mucMessage.setExtra(null);
        mucMessage.setAttachment(att);
        mucMessage.setMessageType(msgType);

        // An attachment that already has a positive id is updated under the message id. Otherwise
        // a new row is inserted keyed by the packet id.
        if (att != null) {
            if (att.attachmentId > 0) {
                WifiMessage.Att.updateAttachment(mucMessage.getMsgId(), att, context);
            } else {
                WifiMessage.Att.insertForExtId(
                        Long.parseLong(id), att, context);
            }
        }

        // Nick lookup order: metainfo nick, then the group member list, then the local buddy
        // cache, then a remote fetch.
        if (TextUtils.isEmpty(mucMessage.getSenderNick())) {

            if (groupInfo != null) {
                GroupMember gm = groupInfo.getMember(mucMessage.getFromId());
                if (gm != null) {
                    mucMessage.setSenderNick(gm.getNick());
                }
            }
        }
        if (TextUtils.isEmpty(mucMessage.getSenderNick())) {
            String xiaoMiId = JIDUtils.toXiaomiJid(mucMessage.getFromId());
            BuddyEntry senderBuddy = BuddyCache.getByAccount(xiaoMiId, context);
            if (senderBuddy == null || TextUtils.isEmpty(senderBuddy.getDisplayName())) {
                BuddyEntry nicknameRequest = new BuddyEntry(xiaoMiId);
                nicknameRequest.buddyType = 9;
                // Success means second == 0 and a non-null first. When the sender was not cached,
                // the fetched entry is inserted. When the sender was cached without a display
                // name, the cached object's nickname is set and the fetched entry is
                // bulk-inserted. On failure, the error code is logged and the nick stays empty.
                Pair<BuddyEntryDetail, Integer> detailsResult = BuddyDetailFetcher.fetchBuddyDetail(nicknameRequest, 0L, false);
                if (detailsResult.second == 0
                        && detailsResult.first != null) {
                    BuddyEntryDetail beDetail = detailsResult.first;
                    nicknameRequest = beDetail.entry;

                    mucMessage.setSenderNick(nicknameRequest.getDisplayName());
                    if (nicknameRequest != null && senderBuddy == null) {
                        WifiMessage$Buddy.insertEntry(nicknameRequest, context, false);
                    } else if (senderBuddy != null) {
                        senderBuddy.nickname = nicknameRequest.getDisplayName();
                        List<BuddyEntry> beList = new ArrayList<BuddyEntry>();
                        beList.add(nicknameRequest);
                        WifiMessage$Buddy.bulkInsertEntries(context, beList, false);
                    }
                } else {
                    MyLog.verbose("获取一个陌生人失败：" + detailsResult.second);
                }
            } else {
                mucMessage.setSenderNick(senderBuddy.getDisplayName());
            }
        }
        if (att != null) {
            MyLog.verbose("att.localpath=" + att.title);
        }
        // Audio and images download automatically only on Wi-Fi and only when no local copy
        // exists. A null att is passed through to the task. A voice for the group chat on screen
        // goes to its audio receiver instead, which downloads and plays it.
        if (MediaTypeChecker.isAudio(msgType) && MucComposeMessageActivity.getCurrentBuddyId() == buddyId) {
            sendAudioBroadcast(context, buddyId, mucMessage.getMsgId(), msgType, from, att, true);
        } else if (CommonUtils.isWifiConnected(context)
                && (MediaTypeChecker.isAudio(msgType) || MediaTypeChecker.isImage(msgType))
                && (att == null || TextUtils.isEmpty(att.title))) {
            ChannelApplication.executeTask(new AutoDownloadTask(
                    context, msgType, att, new XmppMessageProcessor$AutoDownloadProgress(this)));
        }
        return mucMessage;
    }

    /**
     * Flattens an IQ-result element into a Bundle under "ext_*" keys and rebuilds a Message from
     * it. Empty attributes are left out. The element's children go in as an array of child
     * bundles, and the text of its "body" child becomes the message body. A null element gives a
     * null Message.
     */
    private Message toBundleMessage(CommonPacketExtension extra) {

        Message m = null;
        if (extra != null) {
            Bundle bundle = new Bundle();

            String ns = extra.getNamespace();
            if (!TextUtils.isEmpty(ns)) {
                bundle.putString("ext_ns", ns);
            }
            String from = extra.getAttributeValue("from");
            if (!TextUtils.isEmpty(from)) {
                bundle.putString("ext_from", from);
            }
            String to = extra.getAttributeValue("to");
            if (!TextUtils.isEmpty(to)) {
                bundle.putString("ext_to", to);
            }

            String id = extra.getAttributeValue("id");
            if (!TextUtils.isEmpty(id)) {
                bundle.putString("ext_pkt_id", id);
            }

            List<CommonPacketExtension> exts = extra.getChildren();
            if (exts != null) {
                // The array is sized to every child, but a child whose toBundle() returns null is
                // skipped, so trailing slots stay null.
                Bundle[] bundles = new Bundle[exts.size()];
                int index = 0;
                for (CommonPacketExtension ext : exts) {
                    Bundle child = ext.toBundle();
                    if (child != null) {
                        bundles[index++] = child;
                    }
                }
                bundle.putParcelableArray("ext_exts", bundles);
            }

            String type = extra.getAttributeValue("type");
            if (!TextUtils.isEmpty(type)) {
                bundle.putString("ext_msg_type", type);
            }

            String body = extra.getChildByName("body").getText();
            if (!TextUtils.isEmpty(body)) {
                bundle.putString("ext_msg_body", body);
            }
            m = PacketFields.messageFromBundle(bundle);
        }
        return m;
    }

    /**
     * Acts only on MSG_SEND, whose obj must be a MucMessage. A null obj is logged and nothing is
     * sent.
     */
    void handleSendMessage(android.os.Message msg) {
        if (msg.what == MSG_SEND) {
            MucMessage mm = (MucMessage) msg.obj;
            if (mm != null) {

                sendMucMessage(this.context, mm);
            } else {
                MyLog.info("send an empty msg!");
            }
        }
    }

    /**
     * Builds the outgoing "muc" packet: the message id becomes the packet id, the body is copied,
     * and channel id "1" is set. Any attachment is added as an extension, with the message's extra
     * used as tmpid. The message is cached and the thread refreshed before the packet is handed to
     * PushSender. Any non-null message returns true, whether or not delivery later succeeds.
     */
    private boolean sendMucMessage(Context context, MucMessage mm) {
        boolean succeed = false;
        if (mm != null) {

            Message message = new Message();
            message.setFrom(mm.resolveFromId(context));
            message.setTo(mm.getToJid());
            message.setBody(mm.getBody());
            PacketFields.setType(message, "muc");
            message.setPacketID(String.valueOf(mm.getMsgId()));
            PacketFields.setChannelId(message, ONE_FLAG);

            if (mm.getAttachment() != null) {
                CommonPacketExtension att = buildAttachmentExtension(mm.getAttachment(),
                        mm.getExtra(), mm.getMessageType());
                message.addExtension(att);
            }
            MucMessageCache.getInstance().cacheMessage(mm, this.context);

            refreshThread(mm);

            PushSender.getInstance(context).sendPacket(message);
            succeed = true;
        }
        return succeed;
    }

    /**
     * Acts only on MSG_LOCATION. The attachment here is the coordinate string from
     * sendLocationMessage. parseLocation must run before getLat2/getLng2, which supply the "lat"
     * and "lon" attributes in the same order as the names list. As with other sends, the message
     * is cached and the thread refreshed before the packet goes out.
     */
    void handleLocationMessage(android.os.Message msg) {
        if (msg != null && msg.what == MSG_LOCATION) {
            MucMessage mm = (MucMessage) msg.obj;
            if (mm != null) {
                Attachment attachment = mm.getAttachment();

                ArrayList<String> names = new ArrayList<String>(2);
                names.add("lat");
                names.add("lon");
                ArrayList<String> values = new ArrayList<String>(2);
                attachment.parseLocation();
                values.add(String.valueOf(attachment.getLat2()));
                values.add(String.valueOf(attachment.getLng2()));
                CommonPacketExtension locationExt = new CommonPacketExtension(
                        "location", "xm:chat_att", names,
                        values);
                Message m = new Message();
                m.setFrom(mm.resolveFromId(context));
                m.setTo(mm.getToJid());
                m.setBody(mm.getBody());
                PacketFields.setType(m, "muc");
                m.setPacketID(String.valueOf(mm.getMsgId()));
                PacketFields.setChannelId(m, ONE_FLAG);
                m.addExtension(locationExt);
                MucMessageCache.getInstance().cacheMessage(mm, this.context);

                refreshThread(mm);

                PushSender.getInstance(context).sendPacket(m);
            }
        }
    }

    /**
     * Acts only on MSG_UPLOAD with a MucMessage obj. It uploads the attachment addressed to the
     * message's to id. On success, the thumbnail becomes the returned host (later sent as the
     * encrypted resid), the extension becomes the returned extra, and the body becomes "filename(
     * path )". For example, "a.jpg" uploaded to "/f/1" gives "a.jpg( /f/1 )". The cache is updated
     * before sending. A null result, or any of the caught exceptions, leaves the message cached
     * but unsent.
     */
    void handleUploadMessage(android.os.Message msg) {
        if (msg == null || msg.what != MucMessageProcessor.MSG_UPLOAD) {
            return;
        }
        MucMessage mm = (MucMessage) msg.obj;
        if (mm == null) {
            return;
        }
        Context context = this.context;
        try {
            NetworkTaskInfo nti = AttachmentUtils.uploadAttachment(context,
                    new String[]{mm.getToId()}, mm.getAttachment());
            if (nti != null) {
                mm.getAttachment().thumbnail = nti.host;
                mm.getAttachment().extension = nti.extra;
                String newMessage = String.format("%s( %s )",
                        mm.getAttachment().location, nti.path);
                mm.setBody(newMessage);

                MucMessageCache.getInstance().updateMessage(mm);

                sendMucMessage(context, mm);
                // For type 2, a thumbnail is made from att.title into the cache path derived from
                // the new host.
                if (2 == mm.getMessageType()) {
                    AttachmentUtils.createThumbnail(context,
                            mm.getAttachment().title,
                            AttachmentUtils.getThumbnailPath(CommonUtils.toCacheKey(nti.host)));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on MSG_SAVE, which sendPendingMessage posts. It sends the message exactly as
     * MSG_SEND does.
     */
    void handleSaveMessage(android.os.Message msg) {

        if (msg != null && msg.what == (MSG_SAVE)) {
            MucMessage mm = (MucMessage) msg.obj;
            if (mm != null) {
                sendMucMessage(this.context, mm);
                return;
            }
        }
    }

    /**
     * Quits the worker and clears the worker, the singleton and the context. After this,
     * getInstance creates a new processor.
     */
    public void showSixinNotification() {
        if (this.worker != null) {
            worker.quit();
            this.worker = null;
        }
        instance = null;
        context = null;
    }

    /**
     * Applies one IQ-result batch for a group. The group info comes from the saved argument,
     * otherwise from the entry's external ids, otherwise from a server fetch. Each element is
     * converted; null conversions are logged and skipped, and messages from another group are kept
     * out of the list. The last seq moves up to any id at or above the stored one. For example,
     * stored 100 and a batch of 99, 100, 101 gives 101, and the thread shows message 101 once
     * without raising the unread count.
     */
    public void handleReceiveMsgList(List<CommonPacketExtension> msgList, String groupId, boolean clearMsgFlag,
                                     long seqNum, GroupIQFactory.ACTION_TYPE actionType, BuddyEntry SavedbeBuddyEntry, BigGroupInfo SavedgroupInfo) {
        MyLog.verbose("handleReceiveMsgList,time:" + System.currentTimeMillis());
        List<MucMessage> messageList = new LinkedList<MucMessage>();
        BigGroupInfo groupInfo = SavedgroupInfo;
        BuddyEntry be = SavedbeBuddyEntry;
        if (msgList != null && msgList.size() > 0) {
            if (groupInfo == null) {
                if (be == null || TextUtils.isEmpty(be.getExternalIds())) {
                    groupInfo = new BigGroupInfo();
                    groupInfo.setGroupId(groupId);
                    be = new BigGroupApi(context).fetchGroupEntry(groupId,
                            XiaoMiAccount.getInstance(context).getUserId(), groupInfo
                    );
                } else {
                    groupInfo = new BigGroupInfo(be.getExternalIds());
                }
            }

            boolean hasNewMsgs = false;
            MucMessage latestNewMessage = null;
            int buddyId = WifiMessage$Buddy.getIdByAccountName(groupId, this.context);

            for (CommonPacketExtension extra : msgList) {
                Message message = toBundleMessage(extra);
                MucMessage msg = toMucMessage(message, buddyId, groupInfo, be);

                if (msg != null) {
                    if (groupId.equals(msg.getGroupId())) {

                        messageList.add(msg);
                    } else {
                        MyLog.error(new Exception(
                                "iq result返回的消息集合中包含了一条不属于该群的消息！" + "groupId=" + groupId + ",message=" + message.toXML()));
                    }
                } else {
                    MyLog.error(new Exception("message转换成mucMsg返回null:" + message.toXML()));
                    continue;
                }
                MyLog.verbose("mucMsg.getMsgId()=" + msg.getMsgId() + ",groupInfo.lastMsgSeq=" + groupInfo.getLastMsgSeq());
                if (msg.getMsgId() >= groupInfo.getLastMsgSeq()) {
                    groupInfo.setLastMsgSeq(msg.getMsgId());
                    hasNewMsgs = true;
                    latestNewMessage = msg;
                }
            }
            // The thread is updated only once per batch, using the last message in batch order
            // that reached the stored seq.
            if (hasNewMsgs && latestNewMessage != null) {
                notifyThread(latestNewMessage, false);
            }
            MyLog.verbose("Muc LastMsgSeq updated=" + hasNewMsgs);
        }
        // The entry is saved even for an empty batch, with isNew false.
        be.setExternalIds(groupInfo.toJson());
        saveBuddyEntry(be, false);

        // sync and start results go to the cache as new messages, together with the clear flag.
        // pullold results go in as older history. Other action types only update the stored seq.
        if (actionType == GroupIQFactory.ACTION_TYPE.sync
                || actionType == GroupIQFactory.ACTION_TYPE.start) {
            MucMessageCache.getInstance().onPullNewResult(messageList, groupId, seqNum, clearMsgFlag);
        } else if (actionType == GroupIQFactory.ACTION_TYPE.pullold) {
            MucMessageCache.getInstance().onPullOldResult(messageList, groupId, seqNum);
        }
    }

    /**
     * Builds ext(type=alarm) → alarm(time, repeat) → either an attachment element or a body
     * element with the text in its "txt" attribute. This is the same shape saveRemindAlarm reads
     * on receipt. The resid carries the thumbnail as given, and audio adds play_time from
     * attachment.height. The packet is sent directly on the caller's thread, not through the
     * worker.
     */
    public void sendRemindMessage(String body, String to, String messageId, String remindTime,
                                  String remindText, Attachment attachment, String repeatMode,
                                  boolean propagate) {
        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();

        CommonPacketExtension ext = new CommonPacketExtension("ext", null,
                new String[]{"type"},
                new String[]{"alarm"});

        CommonPacketExtension alarm = new CommonPacketExtension(
                "alarm", null, new String[]{"time", "repeat"}, new String[]{
                remindTime, repeatMode});
        if (attachment != null) {
            final int size = 5;
            ArrayList<String> names = new ArrayList<String>(size);
            names.add("mime_type");
            names.add("resid");
            names.add("filename");
            names.add("filesize");
            names.add("extension");
            ArrayList<String> values = new ArrayList<String>(size);
            values.add(attachment.url);
            values.add(attachment.thumbnail);
            values.add(attachment.location);
            values.add(String.valueOf(attachment.size));
            values.add(attachment.extension);

            int type = MediaTypes.getMediaType(attachment.url);

            if (MediaTypeChecker.isAudio(type)) {
                names.add("play_time");
                values.add(String.valueOf(attachment.height));
            }

            CommonPacketExtension attachmentPacketEx = new CommonPacketExtension(
                    "attachment",
                    "xm:chat_att", names, values);

            alarm.appendChild(attachmentPacketEx);
        } else {

            alarm.appendChild(new CommonPacketExtension("body", null,
                    new String[]{"txt"}, new String[]{remindText}));
        }
        ext.appendChild(alarm);
        exts.add(ext);
        sendXmppMessage(body, to, messageId, exts,
                propagate);
    }

    /**
     * Queues MSG_SEND only. Caching and the thread refresh happen later on the worker, in
     * sendMucMessage.
     */
    public void postSendMessage(MucMessage mucMessage) {
        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_SEND;
        msg.obj = mucMessage;

        msg.sendToTarget();
    }

    /**
     * The group id, action and sequence travel together in a MucActionRequest as the MSG_IQ
     * payload.
     */
    public void postGroupIq(String groupId,
                            GroupIQFactory.ACTION_TYPE iqType, long sequenceNumber) {
        android.os.Message m = worker.obtainMessage();
        m.what = MSG_IQ;
        MucActionRequest mar = new MucActionRequest(this);
        mar.groupId = groupId;
        mar.actionType = iqType;
        mar.sequenceNumber = sequenceNumber;
        m.obj = mar;
        m.sendToTarget();
    }

    /**
     * Queues MSG_TEXT with the group id as payload. An empty id queues nothing.
     */
    public void sendTalkingBroadcast(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            android.os.Message msg = worker.obtainMessage();
            msg.what = MSG_TEXT;
            msg.obj = groupId;
            msg.sendToTarget();
        }
    }

    /**
     * Queues an event to run after timeDelay milliseconds. postEvent queues the same kind of
     * message immediately.
     */
    public void postEventDelayed(EventWorker.Event event, long timeDelay) {
        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_EVENT;
        msg.obj = event;
        worker.sendMessageDelayed(msg, timeDelay);
    }

    public void postEvent(EventWorker.Event event) {
        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_EVENT;
        msg.obj = event;
        msg.sendToTarget();
    }

    /**
     * For example, (39.9, 116.4, 116.4, 39.9) gives "39.9_116.4_116.4_39.9". With a longitude of
     * 200, the result is only "39.9_116.4". The string becomes the attachment that
     * handleLocationMessage parses on the worker. A null message is ignored.
     */
    public void sendLocationMessage(MucMessage mucMessage, double firstCoordinate, double secondCoordinate,
                                    double longitude, double latitude) {
        if (mucMessage != null) {
            // coordinates joined by '_'; the second pair only when it is a valid longitude/latitude
            StringBuffer buffer = new StringBuffer();
            buffer.append(firstCoordinate);
            buffer.append("_");
            buffer.append(secondCoordinate);
            if (longitude <= 180.0 && longitude >= -180.0 && latitude <= 90.0 && latitude >= -90.0) {
                buffer.append("_");
                buffer.append(longitude);
                buffer.append("_");
                buffer.append(latitude);
            }
            mucMessage.setAttachment(new Attachment(null, buffer.toString(), null, null, 0L, 0));
            android.os.Message msg = worker.obtainMessage();
            msg.what = MSG_LOCATION;
            msg.obj = mucMessage;
            msg.sendToTarget();
        }
    }

    /**
     * Resolves the uri to a local path and mime type, using the message's type. A null result or
     * media type 4 stops here and nothing is queued. An IOException from processAttachment is only
     * printed, and the message still proceeds. The message is cached and shown in the thread
     * before MSG_UPLOAD is queued, so it appears while the upload is still pending.
     */
    public void sendFileFromUri(MucMessage curMucMessage, Uri uri, int mixSubtype) {
        if (curMucMessage == null) {
            return;
        }

        String[] fileAttr = AttachmentUtil.resolveUriPaths(this.context,
                curMucMessage.getMessageType(), uri);
        if (fileAttr == null) {
            return;
        }
        String mimeType = fileAttr[1];
        int mediaType = MediaTypes.getMediaType(mimeType);
        if (mediaType == 4) {

            return;
        }

        Context context = this.context;
        File file = new File(fileAttr[0]);
        String fileName = file.getName();

        String filePath = fileAttr[0];
        Attachment att = new Attachment(fileAttr[1], fileName, null, filePath,
                file.length(), 0);
        try {
            MLCommonUtils.processAttachment(att, curMucMessage.getMessageType(), mixSubtype);
        } catch (IOException e) {
            e.printStackTrace();
        }
        curMucMessage.setAttachment(att);

        MucMessageCache.getInstance().cacheMessage(curMucMessage, context);

        refreshThread(curMucMessage);

        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_UPLOAD;
        msg.obj = curMucMessage;
        msg.sendToTarget();

    }

    /**
     * Same flow as sendFileFromUri, but the path and mime type come from the given file name and
     * type, and filetype, not the message type, is passed to processAttachment. A failed lookup is
     * logged before returning.
     */
    public void sendFileFromPath(MucMessage curMucMessage, String fileName, int filetype, int mixSubtype) {
        if (curMucMessage == null) {
            return;
        }
        String[] att_attr = AttachmentUtil.resolveFilePaths(filetype, fileName);
        if (att_attr == null) {
            MyLog.verbose("failed to get the attachment info: "
                    + filetype + fileName);
            return;
        }
        String mimeType = att_attr[1];
        int mediaType = MediaTypes.getMediaType(mimeType);

        if (mediaType == 4) {

            return;
        }

        Context context = this.context;
        File file = new File(att_attr[0]);
        String displayName = file.getName();
        String filePath = att_attr[0];

        Attachment att = new Attachment(att_attr[1], displayName, null,
                filePath, file.length(), 0);
        try {
            MLCommonUtils.processAttachment(att, filetype, mixSubtype);
        } catch (IOException e) {
            e.printStackTrace();
        }
        curMucMessage.setAttachment(att);

        MucMessageCache.getInstance().cacheMessage(curMucMessage, context);

        refreshThread(curMucMessage);
        android.os.Message msg = worker.obtainMessage();
        msg.what = MSG_UPLOAD;
        msg.obj = curMucMessage;
        msg.sendToTarget();

    }

    /**
     * Forces message type 10, which getMessageTip shows as the speech tip. It then caches the
     * message, refreshes the thread and queues MSG_SAVE, which handleSaveMessage sends. The
     * message must not be null.
     */
    public void sendPendingMessage(MucMessage muc) {
        muc.setMessageType(10);
        MucMessageCache.getInstance().cacheMessage(muc, this.context);

        refreshThread(muc);

        android.os.Message msg = worker.obtainMessage();
        msg.obj = muc;
        msg.what = MSG_SAVE;
        msg.sendToTarget();

    }
}
