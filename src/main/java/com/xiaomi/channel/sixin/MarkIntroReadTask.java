/*
 * On a background thread, updates the conversation row of the buddy whose account is the Xiaomi
 * JID built from "500". Its unread_count becomes 0 and its sms_body becomes the sixin_introduce
 * string. The row is matched on buddy_id through the content resolver. The task returns null and
 * has no onPostExecute.
 */
package com.xiaomi.channel.sixin;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class MarkIntroReadTask extends AsyncTask<Void, Void, String> {
	final SixinManager manager;
	final Context context;

	MarkIntroReadTask(SixinManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		int id = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toXiaomiJid("500"), this.context);
		ContentValues cv = new ContentValues();
		cv.put("unread_count", Integer.valueOf(0));
		cv.put("sms_body", this.context.getString(R.string.sixin_introduce));
		this.context.getContentResolver().update(WifiMessage.Threads.CONVERSATIONS_URI, cv, "buddy_id=?", new String[]{"" + id});
		return null;
	}
}
