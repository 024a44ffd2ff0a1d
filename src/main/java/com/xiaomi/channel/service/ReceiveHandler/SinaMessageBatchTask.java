/*
 * Drains the channel-21 messages that XmppMessageHandler queued separately and handles them in one
 * serialized run. A single SinaXmppMessageProcessor fills one row vector and one ack vector. Rows
 * are inserted in chunks. Each ack is then sent as a packet built from its timestamp and first
 * extension, and finally the drained messages are passed to clearCachedIds.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.providers.WifiMessage;

import java.util.Vector;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.Message;

class SinaMessageBatchTask extends
		SerializedAsyncTaskProcessor.SerializedAsyncTask {
	final XmppMessageHandler handler;

	SinaMessageBatchTask(XmppMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void process() {
		// The flag is reset before draining, as in the main batch, so messages that arrive later
		// schedule a new run.
		this.handler.sinaBatchScheduled = false;

		Vector copyMessages;
		synchronized (this.handler.sinaMessages) {
			copyMessages = new Vector(this.handler.sinaMessages);
			this.handler.sinaMessages.clear();
		}

		Vector localVector = new Vector();
		Vector<XmppMessageProcessor$AckData> acks = new Vector<XmppMessageProcessor$AckData>();

		SinaXmppMessageProcessor xmppMessageProcessor = new SinaXmppMessageProcessor(this.handler.context,
				localVector, acks);

		for (Message message : (Vector<Message>) copyMessages) {
			xmppMessageProcessor.processMessage(message);
			// The flush happens only once the vector holds more than 20 rows, so each mid-loop
			// chunk has at least 21, whereas the main batch flushes at 20.
			if (localVector.size() > 20) {
				MyLog.debug("已达到批处理新浪私信最大条数:" + localVector.size() + "条");
				WifiMessage$SinaSms.insertMessages(this.handler.context, localVector);
				localVector.clear();
			}
		}

		if (localVector.size() > 0) {
			MyLog.debug("最后一次批量插入新浪消息，共" + localVector.size() + "条消息");
			WifiMessage$SinaSms.insertMessages(this.handler.context, localVector);
		}

		if (!acks.isEmpty()) {
			for (XmppMessageProcessor$AckData ackData : acks) {
				// Each ack must carry at least one extension, since get(0) is read and only that
				// first extension is sent.
				CommonPacketExtension commonPacketExtension = ackData.extensions.get(0);
				MLServiceClient.sendAckPacket(this.handler.context, ackData.timestamp, commonPacketExtension);
			}
		}
		SinaXmppMessageProcessor.clearCachedIds(copyMessages);
	}
}
