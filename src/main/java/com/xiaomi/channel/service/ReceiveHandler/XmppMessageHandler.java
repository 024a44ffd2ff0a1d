/*
 * Receives message packets, batches them, and raises the notifications the batch tasks request.
 * processPacket splits messages by channel id: channel 21 goes to sinaMessages and everything else
 * goes to messages. The first arrival in each queue schedules a SinaMessageBatchTask or a
 * MessageBatchTask 200 ms later, and both run on one shared serialized processor. The batch tasks
 * reset their flag and drain their queue, so messages arriving within the delay are handled
 * together. The notify methods build notifications from preference bit flags, each with an intent
 * for the tab or PPL conversation screen.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ppl.PPLComposeActivity;
import com.xiaomi.channel.ppl.PPLConversationActivity;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.ComposeMessageActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.util.Vector;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XmppMessageHandler{
    Context context = null;
    /**
     * Delay before a scheduled batch runs, letting messages that arrive in the meantime join it.
     */
    private static final int BATCH_DELAY_MS = 200;
	private static final int BATCH_SIZE = 20;
	
	/**
	 * Filled here and drained, under its own lock, by MessageBatchTask.
	 */
	final Vector<Message> messages = new Vector<Message>();
	/**
	 * Set when a MessageBatchTask is scheduled and cleared when that task starts, so a burst of
	 * messages schedules one batch.
	 */
	boolean batchScheduled = false;
	
	final Vector<Message> sinaMessages = new Vector<Message>();
	boolean sinaBatchScheduled = false;
	
    private final SerializedAsyncTaskProcessor taskProcessor;

    public XmppMessageHandler(Context context){
         this.context = context;
         this.taskProcessor = new SerializedAsyncTaskProcessor();
    }
	/**
	 * Shows nothing when the notify mode is 0 or when id equals ComposeMessageActivity's transmit
	 * message id. Otherwise the content is title, the whose-message string, then the attachment
	 * type label, or msgContent when that label is empty.
	 */
	public static void notifyMessage(int contentType, String msgContent, Context context, String title, long id, boolean broadcast){
		 int notifyMode = MLPreferenceUtils.getMessageNotifyMode(context);
		 if(notifyMode != 0){
		     // bit 1: vibrate, bit 2: ring
		     boolean vibrate = broadcast && ((notifyMode & 1) > 0);
		     // With broadcast false both stay off and the notification is silent; with broadcast
		     // true, mode 3 gives vibrate and ring, and mode 2 gives ring only.
		     boolean ring = broadcast && ((notifyMode & 2) > 0);
		     if (id != ComposeMessageActivity.getTransmitMessageId()){
				 String contentWithoutName = context.getString(R.string.whose_message);
				 String ticker = AttachmentUtils.getTypeLabel(context, contentType);
				 if(TextUtils.isEmpty(ticker)){
					 ticker = msgContent;
				 }
		         String content = String.format("%s%s: %s", title, contentWithoutName, ticker);
				 // title is reused as the notification title only after its value has gone into
				 // the content.
				 title = context.getString(R.string.miliao) + context.getString(R.string.msg);
				 Intent intent = new Intent(context, XMTabActivity.class);
				 Bundle bundle = new Bundle();
				 // The buddy's account id travels in the intent's forward_bundle extra.
				 bundle.putString("account_name", WifiMessage$Buddy.getDetailById(id, context).entry.accountId);
				 intent.putExtra("forward_bundle", bundle);

				 MLNotificationUtils.showMessageNotification(intent, context, null, title, content, vibrate, ring, id, 1);
			 }
       }
	}
   /**
    * Uses the group notify mode with no broadcast gate, and skips buddies whose flags have the bit
    * of value 2 set. The whose_group_message string is a format filled with actor, then the type
    * label or msgContent.
    */
   final void notifyGroupMessage(Context context, long buddyId, String actor, int type, String msgContent){
		int buddyFlag = WifiMessage$Buddy.getFlagsById(buddyId, context);
		int notifyMode = MLPreferenceUtils.getGroupNotifyMode(context);
		if(notifyMode != 0){
		   boolean vibrate = (notifyMode & 1) > 0;
	    	boolean ring =  (notifyMode & 2) > 0;
			if((buddyFlag & 2) == 0){
				String contentWithoutName = context.getString(R.string.whose_group_message);
				String ticker = AttachmentUtils.getTypeLabel(context, type);
				if(TextUtils.isEmpty(ticker)){
					ticker = msgContent;
				}
				String content = String.format(contentWithoutName, actor, ticker);
			    String title = context.getString(R.string.miliao) + context.getString(R.string.msg);
				Intent intent = new Intent(context, XMTabActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("account_name", WifiMessage$Buddy.getDetailById(buddyId, this.context).entry.accountId);
				intent.putExtra("forward_bundle", bundle);
				// buddyId is cast to int for the notification id, so values outside the int range
				// wrap.
				MLNotificationUtils.showMessageNotification(intent, context,null, title, content, vibrate, ring, (int)buddyId, 1);		
			}
		}
   }
   /**
    * Uses the same scheduling as the main queue: only the first message since the last Sina batch
    * started schedules a new SinaMessageBatchTask.
    */
   private void queueSinaMessage(Message message) {
       this.sinaMessages.add(message);

       if (!this.sinaBatchScheduled) {
           this.sinaBatchScheduled = true;
           this.taskProcessor.executeDelayed(new SinaMessageBatchTask(this), BATCH_DELAY_MS);
       }
   }
   /**
    * Sound and vibration stay off unless broadcast is true. Nothing is shown while the PPL
    * conversation screen is resumed or the given buddy's compose screen is open. The text is a
    * fixed string, not the message.
    */
   public static void notifyPplMessage(int contentType, String title, Context context, String msgContent, long buddyId,boolean broadcast) {
	  int notifyMode = MLPreferenceUtils.getPplNotifyMode(context);
	  if(notifyMode != 0){
	     boolean vibrate = broadcast && ((notifyMode & 1) > 0);
         boolean ring = broadcast && ((notifyMode & 2) > 0);
         if(!PPLConversationActivity.resumed && buddyId != PPLComposeActivity.currentBuddyId){
       	    String title_text = context.getString(R.string.miliao) + context.getString(R.string.msg);
            String content = context.getString(R.string.ppl_notification_new_msg);
        	Intent intent = new Intent(context,PPLConversationActivity.class);
            MLNotificationUtils.showMessageNotification(intent, context, null, title_text, content, vibrate, ring, buddyId, 1);
           }
	  }
   }
   /**
    * A single processor serves both batch kinds, so cancelling it stops both.
    */
   public void destroy() {
       this.taskProcessor.cancel();
   }
   /**
    * Returns true for every Message, whichever queue it joins, and false for any other packet, IQ
    * and Presence included. Being logged off is only logged, and the message is still queued.
    */
   public boolean processPacket(Packet packet) {
        boolean deleted = true;

        if (MLPreferenceUtils.isLoggedOff(this.context)) {
            MyLog.debug("error! receive a message while logoff!!!");
        }

        if ((packet instanceof Message)) {
            Message message = (Message)packet;

            // channel "21" carries Sina messages, batched separately
            if ("21".equals(PacketFields.getChannelId(message))) {
                queueSinaMessage(message);
            } else {
                this.messages.add(message);
                // Only the first message since the last batch started schedules one; later
                // messages just join the vector.
                if (!this.batchScheduled) {
                    this.batchScheduled = true;
                    this.taskProcessor.executeDelayed(new MessageBatchTask(this), BATCH_DELAY_MS);
                }
            }
        }
        else {
            if (!(packet instanceof IQ)) {
                if ((packet instanceof Presence)) {
                }
            }
            deleted = false;
        }

        return deleted;
    }
}
