/*
 * Holds one group-chat message, or an ack, error, chat or cancel stanza, as a mutable value object
 * filled through setters and read back through getters. Each constructor fixes the stanza type for
 * the object's whole life and takes a fresh message id from ChannelApplication.nextSid; setMsgId
 * can replace that id later. Sender nick, avatar and attachment id travel together as one JSON
 * string: toExtraJson writes it and setExtraFromJson reads it back. setToId and setGroupId keep
 * only the JID node, while getToJid and resolveFromId rebuild full JIDs from the stored ids.
 */
package com.xiaomi.channel.data;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AttachmentUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MucMessage {
    public static final String TYPE_MUC = "muc";
    public static final String TYPE_ACK = "ack";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_CHAT = "chat";
    
    public static final String TYPE_CANCEL = "cancel";
    
    private long msgId = 0;
    private String fromId = "";
    private String toId = "";
    private String fromRes = "";
    private String body = "";
    private Attachment attachment = null;
    private String extra;
    /**
     * Assigned only by a constructor, so a stanza's type can never change after creation.
     */
    private final String type;
    private boolean isTransient = false;

    private String senderAvatar = "";
    private String senderNick = "";
    /**
     * sendTime, outboundStatus, openAppId and remindId all start at UNSET_INT, so a caller can
     * tell "never set" apart from a real zero.
     */
    private long sendTime = UNSET_INT;
    
    private boolean inbound = false;
    private int outboundStatus = UNSET_INT;

    private long openAppId = UNSET_INT;
    
    private long remindId = UNSET_INT;
    
    private String senderDeviceId = "";
    

    // group chat related
    private String groupId = "";
    /**
     * Starts at 1 until setMessageType changes it.
     */
    private int messageType = 1;
    
    /**
     * Sentinel for "not set"; it is widened to long when it initialises the long fields.
     */
    public static final int UNSET_INT = -9999;

    private boolean timeDivider = false;

    /**
     * default constructor set the type to group chat
     */
    public MucMessage() {
        this.type = TYPE_MUC;
        // Every new message draws the next id from the application's sequence, even if setMsgId
        // overwrites it right after.
        this.msgId = ChannelApplication.nextSid(AppGlobals.getApplication());
    }
    
    public MucMessage(String type) {
        this.type = type;
        this.msgId = ChannelApplication.nextSid(AppGlobals.getApplication());
    }

    public static boolean isMuc(String type) {
        return TYPE_MUC.equals(type);
    }

    public static boolean isAck(String type) {
        return TYPE_ACK.equals(type);
    }

    public static boolean isError(String type) {
        return TYPE_ERROR.equals(type);
    }

    /**
     * A one-to-one "chat" stanza that the group service also delivers.
     */
    public static boolean isChatType(String type) {
        return TYPE_CHAT.equals(type);
    }
    /**
     * @return the message type: muc, error, ack etc
     */
    public String getType() {
        return this.type;
    }

    public String resolveFromId(Context context) {
        // An outbound message with a context resolves to the signed-in account's full JID. An
        // inbound message, or any call with a null context, rebuilds the JID from fromId. For
        // example, an outbound message passed a null context still falls back to fromId.
        return !this.inbound && (context != null) ? XiaoMiAccount.getInstance(context).getFullJid() : JIDUtils.toXiaomiJid(this.fromId);
    }

    public void setOutboundStatus(int status) {
        this.outboundStatus = status;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * @param groupId the groupId to set, from the inbound <message .. to ..>
     */
    public void setGroupId(String groupId) {
        // Only the node part of the given JID is kept, so getGroupId returns the node and not the
        // full JID.
        this.groupId = JIDUtils.getNode(groupId);
    }

    /**
     * @param extra
     * @param context
     */
    public void setExtraFromJson(String extra, Context context) {
        // If the JSON is malformed, the constructor throws before any field changes, so the
        // message keeps its old nick, avatar and attachment and only the error is logged.
        try {
            JSONObject jo = new JSONObject(extra);
            // optString yields an empty string for a missing key, so a JSON without senderAvatar
            // or senderNick clears any value set before.
            this.senderAvatar = jo.optString("senderAvatar");
            this.senderNick = jo.optString("senderNick");
            String attIdStr = jo.optString("attId");
            MyLog.info("mucMessage setExtraFromJson: json=" + extra);
            if(!TextUtils.isEmpty(attIdStr)){
                long attId = Long.parseLong(attIdStr);
                // An attId of zero or below leaves the current attachment unchanged. A positive id
                // replaces the attachment with whatever AttachmentUtil finds for that id.
                if(attId >0){
                    MyLog.info("mucMessage setExtraFromJson: attId=" + attId);
                    attachment = AttachmentUtil.queryAttachment(attId, context);
                }
            }
        } catch (JSONException e) {
            MyLog.error(e);
        }
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param fromId the fromId to set
     */
    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setInbound(boolean inbound) {
        this.inbound = inbound;
    }

    /**
     * @param messageType the messageType to set
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * @param sendTime the sendTime to set
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * @return the msgId
     */
    public long getMsgId() {
        return msgId;
    }

    /**
     * @param toId the jid of the group
     */
    public void setToId(String toId) {
        this.toId = JIDUtils.getNode(toId);
    }

    public void setTimeDivider(boolean timeDivider) {
        this.timeDivider = timeDivider;
    }

    public void setOpenAppId(long appId) {
        this.openAppId = appId;
    }

    /**
     * @return the fromId
     */
    public String getFromId() {
        return fromId;
    }

    public void setFromRes(String fromRes) {
        this.fromRes = fromRes;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
        
    }

    /**
     * @return the toId
     */
    public String getToId() {
        return toId;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    public String getFromRes() {
        return fromRes;
    }

    public void setSenderAvatar(String userAvatar) {
        this.senderAvatar = userAvatar;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public Attachment getAttachment() {
        return attachment;
    }
    
    public void setSenderDeviceId(String senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public String getSenderNick() {
        return senderNick;
    }

    /**
     * The sender's nickname, or the sender id while no nickname is known.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(senderNick) ? fromId : senderNick;
    }

    /**
     * @return the sendTime
     */
    public long getSendTime() {
        return sendTime;
    }
    
    public long getOpenAppId() {
        return openAppId;
    }
    
    public long getRemindId(){
        return remindId;
    }
    
    public String getSenderDeviceId() {
        return this.senderDeviceId;
    }

    public boolean isInbound() {
        return this.inbound;
    }

    public int getOutboundStatus() {
        return this.outboundStatus;
    }

    /**
     * @return the messageType
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * @return the full jid of the group built from toId
     */
    public String getToJid() {
        return JIDUtils.toXiaomiJid(this.toId);
    }

    public boolean isTimeDivider() {
        return this.timeDivider;
    }

    @Override
    public String toString() {
        // Lists every field except extra.
        return "MucMessage [msgId=" + msgId + ", fromId=" + fromId + ", toId=" + toId + ", fromRes=" + fromRes + ", body=" + body + ", type="
                + type + ", attachment=" + attachment + ", istransient=" + isTransient + ", senderAvatar=" + senderAvatar + ", senderNick="
                + senderNick + ", sendTime=" + sendTime + ", isInbound=" + inbound + ", outboundStatus=" + outboundStatus + ", openAppId="
                + openAppId + ", remindId=" + remindId + ", senderDeviceId=" + senderDeviceId + ", groupId=" + groupId + ", messageType="
                + messageType + ", isTimeDivider=" + timeDivider + "]";
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Builds the JSON that setExtraFromJson reads. Empty nick or avatar values are left out, and
     * the attachment id is written as a string to match the parseLong on the reading side. For
     * example, nick "Amy", no avatar and attachment id 42 give the keys senderNick "Amy" and attId
     * "42". Key order follows the HashMap, so it is not fixed.
     */
    public String toExtraJson() {
        Map<String, String> jMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(senderAvatar)) {
            jMap.put("senderAvatar", senderAvatar);
        }
        if (!TextUtils.isEmpty(senderNick)) {
            jMap.put("senderNick", senderNick); 
        }
        if(attachment != null){
            jMap.put("attId", String.valueOf(attachment.attachmentId));
        }
        String json = new JSONObject(jMap).toString();
        MyLog.info("mucMessage getExtraJson:" + json);
        return json;
    }

}
