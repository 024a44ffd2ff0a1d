/*
 * Handles Sina direct message packets one at a time. Each new message becomes a SinaMessage
 * appended to the shared pendingMessages vector. Every packet with an id, duplicate or not, gets a
 * "received" receipt on ackQueue. Both vectors belong to the caller, which stores the batch and
 * sends the receipts. Duplicates are caught by a static id map shared by all instances and by a
 * lookup of the stored sid. The caller must call clearCachedIds once the batch is stored; until
 * then the ids stay in the map.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.utils.ISO8601DateParser;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import com.xiaomi.channel.sinasixin.SinaMessage;

import java.text.ParseException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketFields;

/**
 * Turns the Sina direct messages of channel "21" into SinaMessage rows that SinaMessageBatchTask
 * stores, and queues a receipt for each one.
 */
class SinaXmppMessageProcessor {
    /**
     * Ids seen since the last clearCachedIds; the values are placeholders and only the keys
     * matter.
     */
    private static ConcurrentHashMap<String, Object> processedMsgIds = new ConcurrentHashMap<String, Object>();
    private final Context appContext;
    private final Vector<SinaMessage> pendingMessages;
    private final Vector<XmppMessageProcessor$AckData> ackQueue;

    SinaXmppMessageProcessor(Context context, Vector<SinaMessage> pendingMessages, Vector<XmppMessageProcessor$AckData> ackQueue) {
        this.appContext = context;
        this.pendingMessages = pendingMessages;
        this.ackQueue = ackQueue;
    }

    public void processMessage(Message packet) {
        String packetId = packet.getPacketID();
        if (TextUtils.isEmpty(packetId)) {
            // Without an id the message can be neither deduplicated nor acknowledged, so it is
            // dropped with no receipt.
            return;
        }
        Context context = this.appContext.getApplicationContext();
        // a message is stored once, whether it comes again in this batch or was stored before
        boolean duplicated = processedMsgIds.putIfAbsent(packetId, new Object()) != null;
        if (duplicated || WifiMessage$SinaSms.existsSid(context, packetId)) {
            MyLog.info("get a duplicated sina message, msgid=" + packetId);
        } else {
            // The receive time is the default; a delay stamp from the server can only move it
            // earlier.
            long time = System.currentTimeMillis();
            CommonPacketExtension delay = PacketFields.getExtension(packet, "delay");
            if (delay != null && delay.getAttributeValue("stamp") != null) {
                String stampString = delay.getAttributeValue("stamp");
                try {
                    // The stamp is shifted by ChannelApplication.serverOffset into local time.
                    // Example: a shifted stamp 5000 ms before now replaces time, while one after
                    // now is ignored and now is kept.
                    long stamp = ISO8601DateParser.parseIso8601(stampString).getTime() + ChannelApplication.serverOffset;
                    if (stamp < time) {
                        time = stamp;
                    }
                } catch (ParseException e) {
                    // An unparsable stamp is logged, and the receive time is kept.
                    MyLog.warn(String.format("The timestamp (%s)cannot be converted to a propertime", stampString));
                }
            }

            // outgoing is what the Sina table stores as is_inbound, and nick as sina_sid
            SinaMessage message = new SinaMessage();
            message.content = packet.getBody();
            message.outgoing = true;
            message.peerId = JIDUtils.getNode(packet.getFrom());
            message.sentTime = time;
            message.nick = packetId;
            message.visible = true;
            // the row's type: 30 is a text message, as the compose screen marks its own
            message.ttl = 30;
            this.pendingMessages.add(message);
        }

        // The receipt is queued for duplicates too, so a message the server sends again is still
        // acknowledged.
        XmppMessageProcessor$AckData ackData = new XmppMessageProcessor$AckData();
        ackData.from = packet.getFrom();
        // The receipt carries the local time of acknowledging, not the message's time.
        ackData.timestamp = String.valueOf(System.currentTimeMillis());
        ackData.received = true;
        ackData.type = "received";
        ackData.messageId = packetId;
        ackData.extensions = new Vector<CommonPacketExtension>();
        ackData.extensions.add(new CommonPacketExtension("received", "xm:chat", new String[] {"id"}, new String[] {packetId}));
        this.ackQueue.add(ackData);
    }

    /**
     * Forgets the ids of a handled batch, once its rows are stored and can be found in the table.
     */
    public static void clearCachedIds(Vector<Message> messages) {
        for (Message message : messages) {
            if (!TextUtils.isEmpty(message.getPacketID())) {
                processedMsgIds.remove(message.getPacketID());
            }
        }
    }
}
