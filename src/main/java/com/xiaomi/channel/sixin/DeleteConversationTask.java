/*
 * Deletes a conversation in two steps. doInBackground returns the string from
 * SixinManager.fetchBuddies for the JID, and onPostExecute parses it as JSON on the UI thread.
 * Only when its "result" field equals "ok", ignoring case, is the conversation removed from the
 * manager's list and from messageCache, and the listeners told. A null or any other reply changes
 * nothing.
 */
package com.xiaomi.channel.sixin;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteConversationTask extends AsyncTask<Void, Void, String> {
	final SixinManager manager;
	final Context context;
	final String jid;
	final boolean showTips;

	DeleteConversationTask(SixinManager manager, Context context, String jid, boolean showTips) {
		this.manager = manager;
		this.context = context;
		this.jid = jid;
		this.showTips = showTips;
	}

	@Override
	protected String doInBackground(Void... params) {
		return this.manager.fetchBuddies(this.context, this.jid);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result != null && "ok".equalsIgnoreCase(new JSONObject(result).optString("result"))) {
				ConversationItem conversation = this.manager.findConversation(this.jid);
				this.manager.conversations.remove(conversation);
				SixinManager.messageCache.remove(this.jid);
				this.manager.notifyListenersStart();
				// The toast appears only when the caller asked for tips, and only after a
				// successful delete.
				if (this.showTips) {
					Toast.makeText(this.context, this.context.getString(R.string.sixin_delete_tips), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; the list and the cache stay as they were.
			MyLog.error(e);
		}
	}
}
