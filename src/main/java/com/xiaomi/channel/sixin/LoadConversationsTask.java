/*
 * Reloads the conversation list. doInBackground fetches a JSON string through
 * SixinManager.fetchConversations, and onPostExecute rebuilds manager.conversations from it on the
 * UI thread and then notifies listeners. A null reply empties the list and still notifies.
 */
package com.xiaomi.channel.sixin;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadConversationsTask extends AsyncTask<Void, Void, String> {
	final SixinManager manager;
	final Context context;

	LoadConversationsTask(SixinManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		return this.manager.fetchConversations(this.context);
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			this.manager.conversations.clear();
			this.manager.notifyListenersStart();
			MyLog.info("getSixinConversationList result == null");
		} else {
			try {
				// Clearing and refilling happen under SixinManager.lock. The list is cleared
				// before the result is checked, so a reply that is not "ok" leaves it empty and
				// sets refreshing to false.
				synchronized (SixinManager.lock) {
					this.manager.conversations.clear();
					JSONObject successObject = new JSONObject(result);
					if("ok".equalsIgnoreCase(successObject.optString("result"))) {
						SixinManager.refreshing = true;
						JSONObject dataObject = successObject.getJSONObject("data");
						JSONArray conversationsArray = dataObject.getJSONArray("list");

						for(int k = 0; k < conversationsArray.length(); ++k) {
							ConversationItem item = ConversationItem.fromJson(conversationsArray.getJSONObject(k), this.context);
							this.manager.conversations.add(item);
						}

						// getInt throws JSONException when the count is missing, and the catch
						// below then skips notifying listeners. A missing "ts" is read as 0.
						SixinManager.totalNewMsgCount = dataObject.getInt("totalNewMsgCount");

						long time = dataObject.optLong("ts");
						SyncManager.setSixinTime(this.context, time);
					} else {
						SixinManager.refreshing = false;
					}
				}

				this.manager.notifyListenersStart();
			} catch (JSONException e) {
				MyLog.error(e);
			}
		}
	}
}
