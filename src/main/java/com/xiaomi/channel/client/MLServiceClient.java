/*
 * Static entry points for the chat connection and for building outgoing XMPP messages. Starting,
 * refreshing, resetting and dropping the connection are handled here. The start and refresh
 * methods check account, logoff and night-mode state, then queue a bind task on the application
 * executor. Each send method fills parallel attribute-name and attribute-value lists into
 * CommonPacketExtension trees, wrapping group content in a "group" element with a "body" child. It
 * then passes the extensions to a builder that sets the sender's full JID and a channel id and
 * hands the Message to PushSender. Some senders also write an outbox row first or start the packet
 * timeout.
 */
package com.xiaomi.channel.client;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.OpenApplication;
import com.xiaomi.channel.data.OpenApplication2;
import com.xiaomi.channel.providers.OutboxMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.service.PacketTimeoutController;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;
import com.xiaomi.push.service.ChatExtensionProvider;
import com.xiaomi.push.service.PushSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Declared abstract and holds only static methods, so callers use it without creating an instance.
 */
public abstract class MLServiceClient {

    /**
     * Returns without work when there is no account, the user is logged off, night mode is on, or
     * XMPushBroadcastReceiver already reports the service as started. The checks run in that
     * order.
     */
    public static void startChannel(Context context) {
        if (!XiaoMiAccount.hasAccount(context)) {
            MyLog.info("trying start channel while no account, return");
            return;
        }

        if (MLPreferenceUtils.isLoggedOff(context)) {
            MyLog.info("trying start channel while logoff, return");
            return;
        }

        if (MLPreferenceUtils.isNightMode(context)) {
            MyLog.info("trying start channel while in night mode, return");
            return;
        }

        if (XMPushBroadcastReceiver.isServiceStarted()) {
            MyLog.info("trying start channel while connecting, return");
            return;
        }

        // The started mark is set before the bind task is queued. A second call that arrives while
        // the bind is still pending sees the mark and returns at the check above.
        XMPushBroadcastReceiver.markServiceStarted();

        XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(context);
        ChannelApplication.execute(new ChannelBindTask(context, account));
    }

    /**
     * Uses the same account, logoff and night-mode checks as startChannel but ignores the started
     * mark. The work itself runs in TokenRefreshTask on the executor.
     */
    public static void scheduleTokenRefresh(Context context) {
        if (XiaoMiAccount.hasAccount(context) && ! MLPreferenceUtils.isLoggedOff(context) && !MLPreferenceUtils.isNightMode(context)) {
            XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(context);
            ChannelApplication.execute(new TokenRefreshTask(context, account));
        }
    }

    public static void disconnectChannel(Context context) {
        PushSender.getInstance(context).disconnect();
    }

    /**
     * Queues a ResetConnectionTask on the application executor and returns at once.
     */
    public static void scheduleBackgroundTask() {
        ChannelApplication.execute(new ResetConnectionTask());
    }

    /**
     * Queues a ReconnectTask on the application executor and returns at once.
     */
    public static void scheduleStartupTask() {
        ChannelApplication.execute(new ReconnectTask());
    }

    /**
     * @param resId id of the message which should be acknowledged
     */
    public static void sendAckReceipt(String transactionId, String ext, String resId, boolean saveToOutbox, Context context) {
        // A fresh sid from ChannelApplication becomes the packet id. When saveToOutbox is set, the
        // same value is stored in the outbox row, so the row and the sent ack share one id.
        String packetToSend = String.valueOf(ChannelApplication.nextSid(context));

        if (saveToOutbox) {
            OutboxMessage.insert("", transactionId, packetToSend, ext, resId, "xm:chat" , context);
        }

        // The ext element carries the acknowledged message id in its "id" attribute under
        // "xm:chat". transactionId is the recipient passed to newMessage, and the packet type is
        // "ack".
        CommonPacketExtension telePe = new CommonPacketExtension(ext, "xm:chat", "id", resId);
        Message message = PacketFields.newMessage(transactionId, "ack");
        message.setFrom(XiaoMiAccount.getInstance(context).getFullJid());
        message.setPacketID(packetToSend);
        PacketFields.setChannelId(message, "1");
        message.addExtension(telePe);
        PushSender.getInstance(context).send(message);
    }

    /**
     * send text message to ppl or group
     */
    public static void sendChatTextMessage(String textBody, String to, String packetId, boolean group, boolean setTimeout,
            Context context) {
        // The recipient is first turned into a full JID and then stripped to a bare JID. An empty
        // result throws IllegalArgumentException before anything is built or sent.
        final String xid = JIDUtils.toFullJid(to);
        final String jid = JIDUtils.toBareJid(xid);
        if (TextUtils.isEmpty(jid)) {
            throw new IllegalArgumentException("to不能为空");
        }

        // Sent with no outbox row and no ext element, so only the text goes out, either as the
        // body or inside the group wrapper.
        sendTextMessage(textBody, jid, packetId, null, null, "xm:chat", false, group, setTimeout, context);
    }

    public static void sendTextMessage(String textBody, String to, String packetId, String ext, String resId,
            String namespace, boolean saveToOutbox, boolean group, boolean setTimeout, Context context) {
        // The outbox row is written before the message is built and sent.
        if (saveToOutbox) {
            OutboxMessage.insert(textBody, to, packetId, ext, resId, namespace, context);
        }

        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();
        // With an empty ext the id-carrying extension is skipped, and resId is then not sent at
        // all.
        if (!TextUtils.isEmpty(ext)) {
            CommonPacketExtension telePe = new CommonPacketExtension(ext, namespace, "id", resId);
            exts.add(telePe);
        }
        // For groups the text moves into a group element holding a body child with a "txt"
        // attribute, and the top-level body is null. One-to-one chats carry the text as the
        // message body instead.
        if (group) {
            // add raw text
            CommonPacketExtension groupPeBody = new CommonPacketExtension("group", null, new String[] {}, new String[] {});
            CommonPacketExtension bodyPeBody = new CommonPacketExtension("body", null, new String[] { "txt" },
                    new String[] { textBody });
            groupPeBody.appendChild(bodyPeBody);
            exts.add(groupPeBody);
            sendChatMessage("chat", null, to, packetId, exts, group, setTimeout, context);
        } else {
            sendChatMessage("chat", textBody, to, packetId, exts, group, setTimeout, context);
        }
    }

    public static void sendAlarmMessage(String textBody, String to, String packetId, String alarmTime, String alarmBody,
            Attachment attachment, String repeat, boolean group, boolean setTimeout, Context context) {
        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();
        // Builds an ext element typed "alarm" that holds an alarm child with time and repeat
        // attributes. That child then gets either an attachment element or a body element with
        // alarmBody, depending on whether attachment is null.
        CommonPacketExtension ext = new CommonPacketExtension("ext", null, new String[] { "type" }, new String[] { "alarm" });
        CommonPacketExtension alarm = new CommonPacketExtension("alarm", null, new String[] { "time", "repeat" },
                new String[] { alarmTime, repeat });
        if (attachment != null) {
            // Names and values are parallel lists, and the value at each index belongs to the name
            // at the same index. Any new attribute must be added to both lists at the same
            // position.
            ArrayList<String> attrKeys = new ArrayList<String>(5);
            attrKeys.add("mime_type");
            attrKeys.add("resid");
            attrKeys.add("filename");
            attrKeys.add("filesize");
            attrKeys.add("extension");

            ArrayList<String> attrValues = new ArrayList<String>(5);
            attrValues.add(attachment.url);
            attrValues.add(attachment.thumbnail);
            attrValues.add(attachment.location);
            attrValues.add(String.valueOf(attachment.size));
            attrValues.add(attachment.extension);

            // play_time is appended only when the media type derived from attachment.url has a
            // play time. Its value is taken from attachment.height.
            if (MediaTypeChecker.hasPlayTime(MediaTypes.getMediaType(attachment.url))) {
                attrKeys.add("play_time");
                attrValues.add(String.valueOf(attachment.height));
            }

            alarm.appendChild(new CommonPacketExtension("attachment", "xm:chat_att", attrKeys, attrValues));
        } else {
            alarm.appendChild(new CommonPacketExtension("body", null, new String[] { "txt" }, new String[] { alarmBody }));
        }
        ext.appendChild(alarm);

        // In groups the text and the ext tree both sit under one group element. Otherwise ext is a
        // top-level extension and textBody is the message body.
        if (group) {
            CommonPacketExtension groupPe = new CommonPacketExtension("group", null, new String[] {}, new String[] {});
            groupPe.appendChild(new CommonPacketExtension("body", null, new String[] { "txt" }, new String[] { textBody }));
            groupPe.appendChild(ext);
            exts.add(groupPe);
            sendChatMessage("chat", null, to, packetId, exts, group, setTimeout, context);
        } else {
            exts.add(ext);
            sendChatMessage("chat", textBody, to, packetId, exts, group, setTimeout, context);
        }
    }

    public static void sendSmileyMessage(String to, String packetId, String smileyResId, boolean group, boolean setTimeout, Context context) {
        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();
        CommonPacketExtension ext = new CommonPacketExtension("ext", null, new String[] { "type" }, new String[] { "smiley" });
        ext.appendChild(new CommonPacketExtension("smiley", null, new String[] { "id" }, new String[] { smileyResId }));
        // The body text comes from a string resource, not a parameter, so every smiley message
        // carries the same default text beside the smiley id.
        String textBody4raw = context.getString(R.string.smiley_default_body);
        if (group) {
            CommonPacketExtension body = new CommonPacketExtension("body", null, new String[] { "txt" },
                    new String[] { textBody4raw });
            CommonPacketExtension groupPe = new CommonPacketExtension("group", null, new String[] {}, new String[] {});
            groupPe.appendChild(body);
            groupPe.appendChild(ext);
            exts.add(groupPe);
            sendChatMessage("chat", null, to, packetId, exts, group, setTimeout, context);
        } else {
            exts.add(ext);
            sendChatMessage("chat", textBody4raw, to, packetId, exts, group, setTimeout, context);
        }
    }

    /**
     * Poke messages are always sent one-to-one with the timeout started. The packet id is the
     * current time in milliseconds, and the ext element carries type "poking" with the fixed
     * subtype value.
     */
    public static void sendPokeMessage(String msgBody, String to, Context context) {
    	final String pplFullJid = JIDUtils.toFullJid(to);
        ArrayList<String> attrNames = new ArrayList<String>();
        attrNames.add("type");
        attrNames.add("subtype");
        ArrayList<String> attrValues = new ArrayList<String>();
        attrValues.add("poking");
        attrValues.add("70000");
        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();
        exts.add(new CommonPacketExtension("ext", null, attrNames, attrValues));
        sendChatMessage("chat", msgBody, pplFullJid, String.valueOf(System.currentTimeMillis()), exts, false, true, context);
    }

    public static void sendAttachmentMessage(String windowTitle, String to, String transitionId, Attachment attachment, int contentType,
            boolean group, boolean setTimeout, String tempId, Context context) {
        // junit Assert throws AssertionFailedError when the recipient's group status disagrees
        // with the group flag. That stops the call before any attributes are built.
        Assert.assertEquals(JIDUtils.isGroupJid(to), group);

        ArrayList<String> attrNames = new ArrayList<String>(4);
        attrNames.add("mime_type");
        attrNames.add("resid");
        attrNames.add("filename");
        attrNames.add("filesize");
        attrNames.add("extension");
        // tmpid is added to the names only when tempId is non-empty, and its value is added under
        // the same condition below, which keeps both lists the same length.
        if (!TextUtils.isEmpty(tempId)) {
            attrNames.add("tmpid");
        }

        ArrayList<String> attrValues = new ArrayList<String>(4);
        attrValues.add(attachment.url);

        String fileId = attachment.thumbnail;

        // The resid value is the encrypted thumbnail. If encryption throws, the exception is
        // logged and the unencrypted thumbnail is sent, and a null thumbnail stays null.
        if(fileId != null){
        		try {
					fileId = XMEncryptUtils.encrypt(attachment.thumbnail);
				} catch (Exception e) {
					MyLog.logException("error to encrypt resource id", e);
				}
        }

        attrValues.add(fileId);
        attrValues.add(attachment.location);
        attrValues.add(String.valueOf(attachment.size));
        attrValues.add(attachment.extension);
        if (!TextUtils.isEmpty(tempId)) {
            attrValues.add(tempId);
        }

        // Optional attributes are appended in a fixed order. With a non-empty tempId, a media type
        // that has play time and contentType 12, the list ends with tmpid, play_time, type.
        if (MediaTypeChecker.hasPlayTime(MediaTypes.getMediaType(attachment.url))) {
            attrNames.add("play_time");
            attrValues.add(String.valueOf(attachment.height));
        }

        // contentType 12 adds type="1"; every other value adds nothing.
        if (contentType == 12) {
            attrNames.add("type");
            attrValues.add("1");
        }

        ArrayList<CommonPacketExtension> extList = new ArrayList<CommonPacketExtension>();

        CommonPacketExtension attachmentExt = new CommonPacketExtension("attachment", "xm:chat_att", attrNames, attrValues);

        // One-to-one messages carry windowTitle as the body beside the attachment element. Groups
        // put windowTitle in a body child and the attachment under the same group element.
        if (!group) {
            extList.add(attachmentExt);
            sendChatMessage("chat", windowTitle, to, transitionId, extList, group, setTimeout, context);
        } else {
            CommonPacketExtension groupPe = new CommonPacketExtension("group", null, new String[] {}, new String[] {});
            groupPe.appendChild(new CommonPacketExtension("body", null, new String[] { "txt" }, new String[] { windowTitle }));
            groupPe.appendChild(attachmentExt);
            extList.add(groupPe);
            sendChatMessage("chat", null, to, transitionId, extList, group, setTimeout, context);
        }

        // The sent media type is logged after the send for both group and one-to-one messages.
        DebugLogUtils.logSentMedia(context, MediaTypes.getMediaType(attachment.url));
    }

    /**
     * sends an attachment as a "ppl" message
     */
    public static void sendPplAttachmentMessage(String windowTitle, String to, String transitionId, Attachment attachment, int contentType,
            boolean group, boolean setTimeout, String tempId, Context context) {
        // Builds the same attachment attributes as sendAttachmentMessage but sends with message
        // type "ppl" and never wraps them in a group element. It passes group false to
        // sendChatMessage whatever the argument says, so the assertion there still rejects a group
        // JID.
        ArrayList<String> attrNames = new ArrayList<String>(4);
        attrNames.add("mime_type");
        attrNames.add("resid");
        attrNames.add("filename");
        attrNames.add("filesize");
        attrNames.add("extension");
        if (!TextUtils.isEmpty(tempId)) {
            attrNames.add("tmpid");
        }

        ArrayList<String> attrValues = new ArrayList<String>(4);
        attrValues.add(attachment.url);

        String fileId = attachment.thumbnail;

        if(fileId != null){
        		try {
					fileId = XMEncryptUtils.encrypt(attachment.thumbnail);
				} catch (Exception e) {
					MyLog.logException("error to encrypt resource id", e);
				}
        }

        attrValues.add(fileId);
        attrValues.add(attachment.location);
        attrValues.add(String.valueOf(attachment.size));
        attrValues.add(attachment.extension);
        if (!TextUtils.isEmpty(tempId)) {
            attrValues.add(tempId);
        }

        if (MediaTypeChecker.hasPlayTime(MediaTypes.getMediaType(attachment.url))) {
            attrNames.add("play_time");
            attrValues.add(String.valueOf(attachment.height));
        }

        if (contentType == 12) {
            attrNames.add("type");
            attrValues.add("1");
        }

        ArrayList<CommonPacketExtension> extList = new ArrayList<CommonPacketExtension>();
        extList.add(new CommonPacketExtension("attachment", "xm:chat_att", attrNames, attrValues));
        sendChatMessage("ppl", windowTitle, to, transitionId, extList, false, setTimeout, context);

        DebugLogUtils.logSentMedia(context, MediaTypes.getMediaType(attachment.url));
    }

    public static void sendLocationMessage(String windowTitle, String to, String transitionId, Attachment attachment,
            boolean group, boolean setTimeout, Context context) {
        Assert.assertEquals(JIDUtils.isGroupJid(to), group);

        ArrayList<String> attrNames = new ArrayList<String>(2);
        attrNames.add("lat");
        attrNames.add("lon");

        ArrayList<String> attrValues = new ArrayList<String>(2);
        // parseLocation is called before the coordinate getters are read. Both values go out
        // through String.valueOf as the lat and lon attributes of a "location" element.
        attachment.parseLocation();
        attrValues.add(String.valueOf(attachment.getLat2()));
        attrValues.add(String.valueOf(attachment.getLng2()));

        ArrayList<CommonPacketExtension> extList = new ArrayList<CommonPacketExtension>();

        CommonPacketExtension attachmentExt = new CommonPacketExtension("location", "xm:chat_att", attrNames, attrValues);

        if (!group) {
            extList.add(attachmentExt);
            sendChatMessage("chat", windowTitle, to, transitionId, extList, group, setTimeout, context);
        } else {
            CommonPacketExtension groupPe = new CommonPacketExtension("group", null, new String[] {}, new String[] {});
            groupPe.appendChild(new CommonPacketExtension("body", null, new String[] { "txt" }, new String[] { windowTitle }));
            groupPe.appendChild(attachmentExt);
            extList.add(groupPe);
            sendChatMessage("chat", null, to, transitionId, extList, group, setTimeout, context);
        }

        DebugLogUtils.logSentMedia(context, MediaTypes.getMediaType(attachment.url));
    }

    /**
     * transitionId is the recipient and resId is the packet id. Most send methods in this class
     * end here, and every message built here gets channel id "1".
     */
    public static void sendChatMessage(String msgType, String msgBody, String transitionId, String resId,
            ArrayList<CommonPacketExtension> exts, boolean group, boolean setTimeout, Context context) {
        // A message counts as empty when the body is empty and the extension list is null or
        // empty. A group message passes with a null body because its text lives in the group
        // extension.
        if (TextUtils.isEmpty(msgBody) && (exts == null || exts.isEmpty())) {
            MyLog.warn("error, trying to send a empty message.\n callstack:" + CommonUtils.getCallStack() );
            return;
        }

        // Runs after the empty check, so an empty message returns with a warning before the group
        // assertion can fail.
        Assert.assertEquals(JIDUtils.isGroupJid(transitionId), group);

        Message message = PacketFields.newMessage(transitionId, msgType);
        message.setBody(msgBody);
        message.setPacketID(resId);
        message.setFrom(XiaoMiAccount.getInstance(context).getFullJid());
        PacketFields.setChannelId(message, "1");
        if (exts != null) {
            for (CommonPacketExtension ext : exts) {
                message.addExtension(ext);
            }
        }
        PushSender.getInstance(context).send(message);
        // The timeout starts only after the send call returns.
        if (setTimeout) {
            PacketTimeoutController.getInstance().startTimeout();
        }
        // Only the first extension's element name is logged, which is "group" for every group
        // message built by this class.
        if (exts != null && exts.size() > 0) {
            MyLog.log("sending a Xmpp message to" + transitionId + " id=" + resId + " ext=" + exts.get(0).getElementName());
        } else {
            MyLog.log("sending a Xmpp message to " + transitionId + " id=" + resId);
        }
    }

    /**
     * Differs from sendChatMessage in several ways: the type is always "chat", there is no
     * empty-message guard, the transient flag comes from store, and logging is at warn level. exts
     * must not be null here because its size is read for logging.
     */
    private static void sendLoggedChatMessage(String msgBody, String transitionId, String resId, ArrayList<CommonPacketExtension> exts,
            String namespace, boolean group, boolean setTimeout, boolean store, Context context) {
        Assert.assertEquals(JIDUtils.isGroupJid(transitionId), group);

        Message message = PacketFields.newMessage(transitionId, "chat");
        message.setBody(msgBody);
        message.setPacketID(resId);
        PacketFields.setChannelId(message, "1");
        // store is passed straight to setTransient. sendVoipMessage passes !triggerPush, so a VoIP
        // message sent without tmp_push gets true.
        PacketFields.setTransient(message, store);
        message.setFrom(XiaoMiAccount.getInstance(context).getFullJid());
        if (exts != null) {
            for (CommonPacketExtension ext : exts) {
                message.addExtension(ext);
            }
        }

        PushSender.getInstance(context).send(message);

        if (setTimeout) {
            PacketTimeoutController.getInstance().startTimeout();
        }
        if (exts.size() > 0) {
            MyLog.warn("sending a Xmpp message to" + transitionId + " id=" + resId + " ext=" + exts.get(0).getElementName());
        } else {
            MyLog.warn("sending a Xmpp message to " + transitionId + " id=" + resId);
        }
    }

    /**
     * Builds an "application" element in "xm:openapi" with id, name, sender full JID and target.
     * Any children parsed from openApplication.transfer are attached, and the message is sent with
     * a null body.
     */
    public static void sendOpenApplicationMessage(OpenApplication2 openApplication, String messageBody, String target,
            String packetId, Context context) {
        MyLog.info("发送 OpenApplication消息");
        final String namespace = "xm:openapi";
        List<String> names = new ArrayList<String>(4);
        List<String> values = new ArrayList<String>(4);
        names.add("id");
        names.add("name");
        names.add("from");
        names.add("to");
        values.add(openApplication.id);
        values.add(openApplication.name);
        values.add(XiaoMiAccount.getInstance(context).getFullJid());
        values.add(target);

        List<CommonPacketExtension> transferExtensions = null;
        // When transfer is empty or fails to parse, transferExtensions stays null and the element
        // has no children. Parse errors are only logged and the message is still sent.
        if (!TextUtils.isEmpty(openApplication.transfer)) {
            try {
                transferExtensions = ChatExtensionProvider.parseFromString(openApplication.transfer).getChildren();
            } catch (XmlPullParserException e) {
                MyLog.logException("发送application消息有问题，transfer转换失败，transfer = " + openApplication.transfer, e);
            } catch (IOException e) {
                MyLog.logException("发送application消息有问题，transfer转换失败，transfer = " + openApplication.transfer, e);
            }
        }

        CommonPacketExtension applicationPacketExtension = new CommonPacketExtension("application", namespace, names, values,
                null, transferExtensions);
        List<CommonPacketExtension> extList = new ArrayList<CommonPacketExtension>();
        extList.add(applicationPacketExtension);
        sendOpenAppMessage(openApplication.id, target, packetId, null, extList, context);
    }

    /**
     * Differs from sendOpenApplicationMessage in three ways: the element name is "application2",
     * the sender JID comes from XiaoMiJID rather than XiaoMiAccount, and messageBody becomes the
     * message body.
     */
    public static void sendOpenApplication2Message(OpenApplication2 openApplication, String messageBody, String target,
                                                   String packetId, Context context) {
        final String namespace = "xm:openapi";
        List<String> names = new ArrayList<String>(4);
        List<String> values = new ArrayList<String>(4);
        names.add("id");
        names.add("name");
        names.add("from");
        names.add("to");
        values.add(openApplication.id);
        values.add(openApplication.name);
        values.add(XiaoMiJID.getInstance(context).getFullJid());
        values.add(target);

        List<CommonPacketExtension> transferExtensions = null;
        if (!TextUtils.isEmpty(openApplication.transfer)) {
            try {
                transferExtensions = ChatExtensionProvider.parseFromString(openApplication.transfer).getChildren();
            } catch (XmlPullParserException e) {
                MyLog.logException("发送application消息有问题，transfer转换失败，transfer = " + openApplication.transfer, e);
            } catch (IOException e) {
                MyLog.logException("发送application消息有问题，transfer转换失败，transfer = " + openApplication.transfer, e);
            }
        }

        CommonPacketExtension applicationPacketExtension = new CommonPacketExtension("application2", namespace, names, values,
                null, transferExtensions);
        List<CommonPacketExtension> extList = new ArrayList<CommonPacketExtension>();
        extList.add(applicationPacketExtension);
        sendOpenAppMessage(openApplication.id, target, packetId, messageBody, extList, context);
    }

    /**
     * 发送语音通话消息
     *
     * @param to 目标id
     */
    public static void sendVoipMessage(String to, String voipSubType, String content, boolean triggerPush,
            Context context) {
        // The result is an ext element with type "voip" and the given subtype, holding a voip
        // child whose content attribute is the encrypted content. If encryption throws, the plain
        // content is sent.
        String toFullJid = JIDUtils.toFullJid(to);

        ArrayList<String> subNames = new ArrayList<String>(2);
        subNames.add("type");
        subNames.add("subtype");

        ArrayList<String> subValues = new ArrayList<String>(2);
        subValues.add("voip");
        subValues.add(voipSubType);

        ArrayList<CommonPacketExtension> exts = new ArrayList<CommonPacketExtension>();
        CommonPacketExtension ext = new CommonPacketExtension("ext", null, subNames, subValues);

        // With triggerPush true the voip element also gets tmp_push="1", making two attributes
        // instead of one.
        ArrayList<String> attrNames = new ArrayList<String>(triggerPush ? 2 : 1);
        attrNames.add("content");

        ArrayList<String> attrValues = new ArrayList<String>(!triggerPush ? 1 : 2);
        String finalContent = content;
        try {
        		finalContent = XMEncryptUtils.encrypt(content);
        } catch (Exception e) {
        		MyLog.logException("error to encrypt voip content", e);
        }
        attrValues.add(finalContent);

        if (triggerPush) {
            attrNames.add("tmp_push");
            attrValues.add("1");
        }

        CommonPacketExtension voip = new CommonPacketExtension("voip", null, attrNames, attrValues);
        ext.appendChild(voip);
        exts.add(ext);
        // Sent one-to-one with a null body and the current time in milliseconds as packet id. No
        // timeout is started, and store is !triggerPush.
        sendLoggedChatMessage(null, toFullJid, String.valueOf(System.currentTimeMillis()), exts, null, false, false, !triggerPush, context);
    }

    /**
     * Sends an open application message and starts the packet timeout.
     */
    public static void sendOpenAppMessage(String appId, String target, String packetId, String messageBody,
            List<CommonPacketExtension> exts, Context context) {
        // Unlike sendChatMessage it has no empty check and no group assertion, and it always
        // starts the packet timeout after sending.
        Message message = PacketFields.newMessage(target, "chat");
        message.setBody(messageBody);
        message.setPacketID(packetId);
        PacketFields.setChannelId(message, "1");
        message.setFrom(XiaoMiAccount.getInstance(context).getFullJid());
        if (exts != null) {
            for (CommonPacketExtension ext : exts) {
                message.addExtension(ext);
            }
        }
        PushSender.getInstance(context).send(message);
        PacketTimeoutController.getInstance().startTimeout();
        MyLog.log("sending a OPEN APP Xmpp message to " + target + " id=" + packetId + " appid = " + appId + "body = "
                + messageBody);
    }

    /**
     * Acks go to the service JID from XiaoMiJID on channel "21". The outbox row uses packetId as
     * both packet id and resource id, and the extension's element name as its ext.
     */
    public static void sendAckPacket(Context context, String packetId, CommonPacketExtension pplPaMessage) {
        String baseJid = XiaoMiJID.getInstance(context).getFullJid();
        String xiaomiJid = JIDUtils.toFullJid(XiaoMiJID.getInstance(context).getServiceJid());

        OutboxMessage.insert("", xiaomiJid, packetId, pplPaMessage.getElementName(), packetId, null, context);

        Message m = PacketFields.newMessage(xiaomiJid, "ack");
        m.setPacketID(packetId);
        PacketFields.setChannelId(m, "21");
        m.setFrom(baseJid);
        m.addExtension(pplPaMessage);
        PushSender.getInstance(context).send(m);
    }

    static String getExternalJid(Context context) {
        // Reads the owner's external ID settings for the type configured on the application and
        // turns the first contactValue of that type into an external JID. Returns null when there
        // is no entry for that type.
        ExternalIdMap ret = WifiMessage$Buddy.getOwnerDetailFromContext(context).entry.getExternalIdSettings();
        String exType = ((CommonApplication) context.getApplicationContext()).getExternalIdType();
        if (ret.get(exType) != null) {
            String jid = ((BuddyEntry.ExternalIdSetting) ret.get(exType).get(0)).contactValue;
            return JIDUtils.toExternalJid(jid);
        } else {
            return null;
        }
    }

    /**
     * 新浪微号发送消息
     */
    public static void sendSinaMessage(String messageBody, String packetId, List<CommonPacketExtension> exts, Context context) {
        // Uses the same empty guard as sendChatMessage, but the recipient is always the service
        // JID, the channel id is "21", and no timeout is started.
        if (TextUtils.isEmpty(messageBody) && (exts == null || exts.isEmpty())) {
            MyLog.warn("error, trying to send a empty SINA message.\n callstack:" + CommonUtils.getCallStack() );
            return;
        }
        
        String baseJid = XiaoMiJID.getInstance(context).getFullJid();
        String xiaomiJid = JIDUtils.toFullJid(XiaoMiJID.getInstance(context).getServiceJid());
        Message message = PacketFields.newMessage(xiaomiJid, "chat");
        message.setBody(messageBody);
        message.setPacketID(packetId);
        PacketFields.setChannelId(message, "21");
        message.setFrom(baseJid);
        if (exts != null) {
            for (CommonPacketExtension ext : exts) {
                message.addExtension(ext);
            }
        }
        PushSender.getInstance(context).send(message);
        // Nothing is logged when exts is null.
        if (exts != null) {
            if (exts.size() > 0) {
                MyLog.log("发送 a Sina Xmpp message to id=" + packetId + " ext=" + exts.get(0).getElementName());
            } else {
                MyLog.log("发送 a Sina Xmpp message to  id=" + packetId);
            }
        }
    }
}
