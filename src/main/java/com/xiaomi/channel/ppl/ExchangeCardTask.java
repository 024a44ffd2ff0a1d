/*
 * Accepts a name card exchange in the background; ExchangeClickListener starts it. doInBackground
 * runs off the UI thread and does four things in order: it looks up the buddy, sends the
 * acceptance to the server, updates the buddy's flags, and replaces the request message with a
 * local type 25 system message. If BuddyCache has no entry, nothing is sent or changed, and the
 * button the listener disabled stays disabled.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class ExchangeCardTask extends AsyncTask<Void, Integer, Void>{
	
	final ExchangeClickListener listener;
	
	ExchangeCardTask(final ExchangeClickListener l) {
		this.listener = l;
	}
	
	protected Void doInBackground(Void... params) {
		// 通知服务器
		final long targetId = this.listener.item.targetId;
		BuddyEntry buddy = BuddyCache.getById(targetId, listener.listItem.context);
		if ( buddy != null ){
			// The server call takes the node part of the buddy's JID, not the local row id.
			String targetUser = JIDUtils.getNode(buddy.accountId);
			
			PplManager.getInstance().sendExchangeResponse(listener.listItem.context, targetUser, "1");
			MyLog.info("通知服务器SendResponseExchange 同意交换名片,....");
	
			// Flags are written before the request message is deleted and the confirmation
			// inserted; all three use the same targetId.
			WifiMessage$Buddy.setFlagsById(targetId, 798, listener.listItem.context);
			WifiMessage$Sms.deletePplMessage(listener.listItem.context, listener.item.messageId, targetId);
			
			// Type 25 makes ComposeItemData show this row with direction "2"; both timestamps are
			// the current time.
			MessageData msgData = new MessageData(listener.listItem.context.getString(R.string.ppl_compose_exchanged_success_msg), true, true, 0, System.currentTimeMillis(), System.currentTimeMillis(),
					targetId, null, 0,
					25, null, 0,0, null);
			WifiMessage$Sms.insertMessage(msgData, listener.listItem.context);		
		}
	
		return null;
	}
}
