/*
 * Fetches one page of messages for a conversation and merges it into the shared messages list.
 * doInBackground turns the LoadMode and the current list into a time window and calls
 * SixinManager.fetchMessages with the manager's pageSize. onPostExecute parses the reply under
 * SixinManager.lock, merges it by mode, caches the list under the JID and calls
 * notifyListenersEnd. A null reply is only logged.
 */
package com.xiaomi.channel.sixin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadMessagesTask extends AsyncTask<Void, Void, String> {
	final SixinManager manager;
	final LoadMode mode;
	final List messages;
	final Context context;
	final String jid;

	LoadMessagesTask(SixinManager manager, LoadMode mode, List messages, Context context, String jid) {
		this.manager = manager;
		this.mode = mode;
		this.messages = messages;
		this.context = context;
		this.jid = jid;
	}

	@Override
	protected String doInBackground(Void... params) {
		boolean refresh = false;
		long startTime = 0L;
		// Start 0 and end Long.MAX_VALUE leave the window unbounded. FIRST keeps both values.
		long endTime = 9223372036854775807L;
		SixinMessage message;
		if(LoadMode.FIRST == this.mode) {
			startTime = 0L;
		} else if(LoadMode.REFRESH == this.mode) {
			refresh = true;
			if(this.messages != null && this.messages.size() > 0) {
				message = null;

				// Scans from the end for the last unread message that has a messageId. Its
				// createdTime becomes the start; if none is found, the start stays 0.
				for(int i = this.messages.size() - 1; i >= 0; --i) {
					if(!((SixinMessage) this.messages.get(i)).isRead && !TextUtils.isEmpty(((SixinMessage) this.messages.get(i)).messageId)) {
						message = (SixinMessage) this.messages.get(i);
						break;
					}
				}

				if(message != null) {
					startTime = message.createdTime;
				}
			}
		} else if(LoadMode.BEFORE == this.mode) {
			// BEFORE ends the window at the createdTime of the first held message. An empty or
			// null list leaves the end unbounded.
			if(this.messages != null && this.messages.size() > 0) {
				message = (SixinMessage) this.messages.get(0);
				endTime = message.createdTime;
			}

			startTime = 0L;
		}

		return this.manager.fetchMessages(this.context, this.jid, startTime, endTime, refresh, this.manager.pageSize);
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			MyLog.info("getSixinComposeList result == null");
		} else {
			try {
				synchronized (SixinManager.lock) {
					JSONObject successObject = new JSONObject(result);
					if("ok".equalsIgnoreCase(successObject.optString("result"))) {
						JSONObject dataObject = successObject.getJSONObject("data");
						JSONArray msgArray = dataObject.getJSONArray("list");
						SixinMessage item;
						int k;
						if(LoadMode.FIRST == this.mode) {
							// Entries are read from the last index down, so a reply [a, b, c] is
							// appended as c, b, a.
							for(k = msgArray.length() - 1; k > -1; --k) {
								item = SixinMessage.fromJson(msgArray.getJSONObject(k), this.context);
								this.messages.add(item);
							}
						} else if(LoadMode.BEFORE == this.mode) {
							// Each entry is inserted at index 0, so [a, b, c] ends up as c, b, a
							// in front of the held messages.
							for(k = 0; k < msgArray.length(); ++k) {
								item = SixinMessage.fromJson(msgArray.getJSONObject(k), this.context);
								this.messages.add(0, item);
							}
						} else if(LoadMode.REFRESH == this.mode) {
							// A reply of at least pageSize entries triggers another REFRESH
							// request right away, while this one still merges its own page.
							if(msgArray.length() >= this.manager.pageSize) {
								this.manager.refreshMessages(this.context, this.jid, this.mode);
							}

							if(this.messages != null) {
								// Unread entries without a messageId are dropped before merging.
								// Removing from the end keeps the indices of entries not yet
								// visited valid.
								for(k = this.messages.size() - 1; k >= 0; --k) {
									if(TextUtils.isEmpty(((SixinMessage) this.messages.get(k)).messageId) && !((SixinMessage) this.messages.get(k)).isRead) {
										this.messages.remove(k);
									}
								}

								// A refresh that ran beside another one brings what the other one
								// appended already: only the messages not held yet are appended.
								for(int i = 0; i < msgArray.length(); ++i) {
									SixinMessage message = SixinMessage.fromJson(msgArray.getJSONObject(i), this.context);
									boolean held = false;
									for(Object m : this.messages) {
										held |= message.messageId.equals(((SixinMessage) m).messageId);
									}
									if(!held) {
										this.messages.add(message);
									}
								}
							}

							long time = dataObject.optLong("ts");
							SyncManager.setSixinTime(this.context, time);
						}

						// The cache keeps this same list object, so later changes to the list also
						// show through the cache.
						SixinManager.messageCache.put(this.jid, this.messages);
					}

					// Listeners are notified after any reply that parsed, even when its result was
					// not "ok".
					this.manager.notifyListenersEnd();
				}
			} catch (JSONException e) {
				MyLog.error(e);
			}
		}
	}
}
