/*
 * Loads a group's stored messages and checks them against the group's last message sequence.
 * doInBackground reads them from the database, sorts them and feeds them to MucMessageCache. It
 * returns whether the last one matches bigGroupInfo.getLastMsgSeq(). onPostExecute calls
 * reloadGroupMessages whenever that check fails.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.WifiMessage;

import java.util.List;

class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {
	final MucComposeMessageActivity activity;
	LoadMessagesTask(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isConsistency = false;
		List<MucMessage> messages = WifiMessage$Sms.getMucMessages(
				activity.groupId, activity.context);
		// A null or empty result leaves isConsistency false, so an empty database also leads to a
		// reload.
		if (messages != null && messages.size() > 0) {
			MyLog.v("从数据库读取了" + messages.size() + "条消息！");
			MucMessageCache.getInstance().sortMessages(messages);
			long maxMsgId = messages.get(messages.size() - 1).getMsgId();
			// Example: a sorted last id of 200 against a sequence of 205 gives false. The messages
			// are still handed to the cache either way.
			if (maxMsgId != activity.bigGroupInfo.getLastMsgSeq()) {
				MyLog.v("数据库的最后一条消息与群水位不一致，重新同步！");
				isConsistency = false;
			}else{
				isConsistency = true;
			}
			MucMessageCache.getInstance().onPullOldResult(messages,
					activity.groupId, 1L);
		}
		return isConsistency;
	}

	@Override
	protected void onPostExecute(Boolean isDateConsistency) {
		super.onPostExecute(isDateConsistency);
		if (!isDateConsistency.booleanValue()) {
			activity.reloadGroupMessages();
		}
	}
}
