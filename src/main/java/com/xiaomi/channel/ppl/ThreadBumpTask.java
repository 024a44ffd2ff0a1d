/*
 * Serialized background task that resets the current buddy's unread count by clearing it and then
 * recomputing it. It skips buddies whose row id is not positive or whose account id is empty.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

class ThreadBumpTask extends SerializedAsyncTask {
	final PPLComposeActivity activity;
	ThreadBumpTask(PPLComposeActivity pplComposeActivity) {
		activity = pplComposeActivity;
	}
	
	@Override
	public void process() {
		String accountId = activity.buddyEntry.accountId;
        long rowId = activity.buddyEntry.rowId;
        if (rowId > 0 && !TextUtils.isEmpty(accountId)) {
            WifiMessage.ThreadBump.clearUnreadForBuddy(rowId, activity.getApplicationContext()); //先清空数量
            WifiMessage.ThreadBump.refreshUnreadCount(rowId, activity.getApplicationContext()); // 重新刷新数量
        }
	}
}
