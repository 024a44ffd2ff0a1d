/*
 * Drains the chat messages that XmppMessageHandler queued and handles them together in one run on
 * its serialized processor. Each message goes through a fresh XmppMessageProcessor, and every
 * processor appends rows, pop-up ids, intents and acks to the same shared vectors. Rows are
 * bulk-inserted in chunks. One notification is then raised, followed by the pop-ups, the activity
 * launches and the ack receipts.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Intent;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.ppl.PPLComposeActivity;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.PopMessageActivity;

import java.util.Vector;

import org.jivesoftware.smack.packet.Message;

class MessageBatchTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask
{
  final XmppMessageHandler handler;
  MessageBatchTask(XmppMessageHandler handler)
  {
    super();
    this.handler = handler;
  }

  @Override
  public void process()
  {
    int timer = MyLog.startTiming("processing messages");
    // The flag is reset before the queue is drained, so a message that arrives during this run
    // schedules a new batch instead of waiting unseen.
    this.handler.batchScheduled = false;
    Vector copyMessages;
    // Copying and clearing under the vector's own lock puts each concurrently added message either
    // in this copy or in the vector the next batch drains.
    synchronized (this.handler.messages) {
      copyMessages = new Vector(this.handler.messages);
      this.handler.messages.clear();
    }
    Vector pendingValues = new Vector();
    XmppMessageProcessor$NotificationData notificationData = null;
    Vector<Integer> popIds = new Vector<Integer>();
    Vector<Intent> intents = new Vector<Intent>();
    Vector<XmppMessageProcessor$AckData> acks = new Vector<XmppMessageProcessor$AckData>();
    MyLog.info("批量处理" + copyMessages.size() + "条消息");

    for (Message message : (Vector<Message>) copyMessages)
    {
      // A new processor is built per message, but the output vectors are shared, so results pile
      // up across the whole batch.
      XmppMessageProcessor processor = new XmppMessageProcessor(this.handler.context, popIds, intents, pendingValues, acks);
      processor.processMessage(message);

      // Later non-null data overwrites earlier data, so at most one notification is raised per
      // batch, for the last message that produced one.
      if (processor.getNotificationData() != null)
        notificationData = processor.getNotificationData();
      // flush inserts in batches of 20
      if (pendingValues.size() >= 20)
      {
        MyLog.debug("已经达到最大批量处理消息数，批量插入" + pendingValues.size() + "条消息");
        WifiMessage$Sms.bulkInsertMessages(pendingValues, this.handler.context);
        // Clearing after each flush leaves only the remainder for the final insert; if every
        // message adds one row, 45 messages give inserts of 20, 20 and then 5.
        pendingValues.clear();
      }
    }

    if (pendingValues.size() > 0)
    {
      MyLog.debug("最后一次批量插入，共" + pendingValues.size() + "条消息");
      WifiMessage$Sms.bulkInsertMessages(pendingValues, this.handler.context);
    }

    // Ongoing data goes to the group notification. High-priority data goes to the PPL notification
    // unless that buddy's compose screen is open. Anything else goes to the normal message
    // notification.
    if (notificationData != null)
      if (notificationData.ongoing)
        this.handler.notifyGroupMessage(this.handler.context, notificationData.buddyId, notificationData.content, notificationData.type, notificationData.title);
      else if (notificationData.highPriority){
         if(PPLComposeActivity.currentBuddyId != notificationData.buddyId){
             XmppMessageHandler.notifyPplMessage(notificationData.type, notificationData.title, this.handler.context, notificationData.content, notificationData.buddyId, notificationData.showNotification);
         }
      }else{
          XmppMessageHandler.notifyMessage(notificationData.type, notificationData.title, this.handler.context, notificationData.content, notificationData.buddyId, notificationData.showNotification);
      }
    if (!popIds.isEmpty())
    {
      for (Integer popId : popIds) {
          PopMessageActivity.showPopMessage(this.handler.context, popId.intValue());
      }
    }
    if (!intents.isEmpty())
    {
      for (Intent intent : intents) {
          this.handler.context.startActivity(intent);
      }
    }

    // Ack receipts go out only after all rows of the batch have been inserted.
    for (XmppMessageProcessor$AckData ack : acks) {
        MLServiceClient.sendAckReceipt(ack.from, ack.type, ack.messageId, ack.received, this.handler.context);
    }
    // The whole drained copy is passed, including messages that produced no ack.
    XmppMessageProcessor.removeAckedMessages(copyMessages);
    MyLog.endTiming(Integer.valueOf(timer));
  }
}
