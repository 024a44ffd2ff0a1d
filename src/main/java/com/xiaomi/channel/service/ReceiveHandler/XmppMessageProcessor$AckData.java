/*
 * Carries one delivery receipt; the processor fills these fields after handling a message and
 * appends the object to the shared ack queue.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import java.util.List;

import org.jivesoftware.smack.packet.CommonPacketExtension;

/*
 * 消息收到后要生成的ack回执
 */
public class XmppMessageProcessor$AckData {
    String from;
    String timestamp;
    String type;
    String messageId;
    List<CommonPacketExtension> extensions;
    boolean received;    //是否主动收到消息，true表示此消息不是自己发送的
}
