/*
 * Carries one message's fields as public members, all set at once by the constructor. The id is
 * its only private field. Its initializer takes the next value from ChannelApplication.nextSid
 * when the object is built, and setMsgId can replace it afterwards.
 */
package com.xiaomi.channel.data;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.data.AppGlobals;

/**
 * One message as a row of the sms table holds it (see WifiMessage$Sms.insertMessage). It takes its
 * row id when it is made, so that its attachment can name it before the row is written.
 */
public class MessageData {
    /**
     * The initializer runs before the constructor body on every construction. Each new instance
     * therefore calls nextSid once, even if setMsgId later overwrites the result.
     */
    private long msgId = ChannelApplication.nextSid(AppGlobals.getApplication());
    public String body;
    public boolean inbound;
    public boolean read;
    public int outboundStatus;
    public long sentTime;
    public long receivedTime;
    public long senderId;
    public String senderSmsId;
    public long multiSenderId;
    public int type;
    public Attachment attachment;
    public long applicationMesId;
    public long remindMesId;
    public String senderDeviceId;

    public MessageData(String body, boolean inbound, boolean read, int outboundStatus, long sentTime, long receivedTime,
            long senderId, String senderSmsId, long multiSenderId, int type, Attachment attachment, long applicationMesId,
            long remindMesId, String senderDeviceId) {
        this.body = body;
        this.inbound = inbound;
        this.read = read;
        this.outboundStatus = outboundStatus;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
        this.senderId = senderId;
        this.senderSmsId = senderSmsId;
        this.multiSenderId = multiSenderId;
        this.type = type;
        this.attachment = attachment;
        this.applicationMesId = applicationMesId;
        this.remindMesId = remindMesId;
        this.senderDeviceId = senderDeviceId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
