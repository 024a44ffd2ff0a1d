/*
 * Runs one page of a user search off the UI thread and merges the hits into
 * RelationalFriendActivity's shared state. onPreExecute resets the activity's flags.
 * doInBackground sends the query with the activity's keyword, fields key, offset and a page size
 * of 20, and parses the JSON reply. onPostExecute then appends the users to resultItems, skipping
 * the signed-in account. On the first delivery after the activity sets pending, it attaches the
 * list adapter. The task reads and writes activity fields directly, so it must run with the
 * activity still alive.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendSearchTask extends AsyncTask {
	final RelationalFriendActivity activity;
	/**
	 * Index of the first hit to request. The scroll listener passes the number of results already
	 * loaded, so pages follow on without overlap.
	 */
	final int offset;

	FriendSearchTask(RelationalFriendActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	protected JSONArray queryUsers(Void[] args) {
		// The account name fills the format slot in the search URL and is also sent again as the
		// uuid parameter.
		String url = String.format(NetworkEndpoints.searchUsersUrl, new Object[] { this.activity.accountName });
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("query", this.activity.queryKeyword));
		params.add(new BasicNameValuePair("fields", this.activity.typeKey));
		params.add(new BasicNameValuePair("offset", String.valueOf(this.offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(20)));
		params.add(new BasicNameValuePair("uuid", this.activity.accountName));
		String response = null;
		try {
			response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, this.activity);
			JSONObject json = new JSONObject(response);
			// The reply is expected to be an object whose status "S" is "ok" or "err". With "ok",
			// "R" holds "hits" and a "users" array. With "err", "R" holds an error code.
			String status = json.optString("S");
			if ("ok".equalsIgnoreCase(status)) {
				JSONObject resultJson = json.getJSONObject("R");
				// hitCount is the server's total number of matches. The scroll listener compares
				// it with resultItems.size() to decide whether another page exists.
				this.activity.hitCount = resultJson.getInt("hits");
				return resultJson.getJSONArray("users");
			}
			if ("err".equalsIgnoreCase(status))
				this.activity.errorCode = json.optString("R");
		} catch (MalformedURLException localMalformedURLException) {
			MyLog.logException(localMalformedURLException);
		} catch (IOException localIOException) {
			MyLog.logException(localIOException);
		} catch (JSONException localJSONException) {
			MyLog.logException(localJSONException);
		}

		// Reached on an "err" status, an unknown status or any logged exception. The task then
		// returns null, so handleUsers adds nothing.
		this.activity.searchRunning = true;
		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// searchFinished stays true while this task runs and is set back to false in handleUsers.
		// The scroll listener checks it, so it asks for no further page until this one is handled.
		this.activity.searchFinished = true;
		this.activity.searchRunning = false;
		this.activity.errorCode = "";
	}

	/**
	 * Runs on the UI thread by way of onPostExecute, so it may touch the list view. Only arrays
	 * with two or more entries are merged. A null or shorter result leads to the else branch.
	 */
	protected void handleUsers(JSONArray result) {
		this.activity.searchFinished = false;
		if ((result != null) && (result.length() > 1)) {
			for (int j = 0; j < result.length(); j++) {
				RelationalUserInfo rui;
				try {
					JSONObject jo = result.getJSONObject(j);
					String usrName = jo.getString("username");
					// Skip the current user
					if (this.activity.accountName.equals(usrName))
						continue;
					rui = new RelationalUserInfo(this.activity);
					rui.name = jo.getString("nickname");
					rui.username = usrName;
					// optString and optInt fill missing fields with an empty string or 0. A
					// missing "username" or "nickname" throws, so that one entry is logged and
					// skipped while the loop goes on.
					rui.city = jo.optString("city");
					rui.school = jo.optString("school");
					rui.coorp = jo.optString("coorp");
					rui.icon = jo.optString("icon");
					rui.verified = jo.optInt("v", 0);
					this.activity.resultItems.add(rui);
				} catch (JSONException localJSONException) {
					MyLog.logException(localJSONException);
				}
			}
			// pending marks the first delivery for a new query. The hits text is refreshed and
			// searchHandler is attached once. Later pages only notify the adapter that its data
			// grew.
			if (this.activity.pending) {
				this.activity.pending = false;
				this.activity.updateHitsText();
				this.activity.getListView()
						.setAdapter(this.activity.searchHandler);
			}
			this.activity.searchHandler.notifyDataSetChanged();
		} else if (this.activity.pending) {
			this.activity.pending = false;
			this.activity.updateHitsText();
			this.activity.getListView().setAdapter(this.activity.resultAdapter);
		}

		super.onPostExecute(result);
	}

	protected Object doInBackground(Object[] args) {
		return queryUsers((Void[]) args);
	}

	protected void onPostExecute(Object result) {
		handleUsers((JSONArray) result);
	}
}
