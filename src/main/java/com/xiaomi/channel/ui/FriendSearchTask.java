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

/**
 * Fetches one page of user search results, 20 per request, starting at offset.
 */
class FriendSearchTask extends AsyncTask {
	final RelationalFriendActivity activity;
	final int offset;

	FriendSearchTask(RelationalFriendActivity paramRelationalFriendActivity, int paramInt) {
		this.activity = paramRelationalFriendActivity;
		this.offset = paramInt;
	}

	protected JSONArray queryUsers(Void[] params) {
		String str1 = String.format(NetworkEndpoints.searchUsersUrl, new Object[] { this.activity.accountName });
		ArrayList localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("query", this.activity.queryKeyword));
		localArrayList.add(new BasicNameValuePair("fields", this.activity.typeKey));
		localArrayList.add(new BasicNameValuePair("offset", String.valueOf(this.offset)));
		localArrayList.add(new BasicNameValuePair("limit", String.valueOf(20)));
		localArrayList.add(new BasicNameValuePair("uuid", this.activity.accountName));
		String str3 = null;
		try {
			str3 = HttpRequestHelper.getWithParamsAndContext(Uri.parse(str1), localArrayList, this.activity);
			JSONObject localJSONObject1 = new JSONObject(str3);
			String str4 = localJSONObject1.optString("S");
			if ("ok".equalsIgnoreCase(str4)) {
				JSONObject localJSONObject2 = localJSONObject1.getJSONObject("R");
				// This stores hitCount on the activity from the background thread. The scroll
				// listener uses it to decide whether to request more pages.
				this.activity.hitCount = localJSONObject2.getInt("hits");
				JSONArray localJSONArray = localJSONObject2.getJSONArray("users");
				return localJSONArray;
			}
			// On an "err" status, errorCode holds the server's R value. On exceptions it stays
			// empty, as reset in onPreExecute.
			if ("err".equalsIgnoreCase(str4))
				this.activity.errorCode = localJSONObject1.optString("R");
		} catch (MalformedURLException localMalformedURLException) {
			MyLog.logException(localMalformedURLException);
		} catch (IOException localIOException) {
			MyLog.logException(localIOException);
		} catch (JSONException localJSONException) {
			MyLog.logException(localJSONException);
		}

		// searchRunning becomes true only on the failure paths. A successful response returns
		// earlier and leaves it false.
		this.activity.searchRunning = true;
		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// searchFinished stays true while a request is running, which blocks paging from the
		// scroll listener until handleUsers resets it.
		this.activity.searchFinished = true;
		this.activity.searchRunning = false;
		this.activity.errorCode = "";
	}

	protected void handleUsers(JSONArray result) {
		this.activity.searchFinished = false;
		// A single-element array is treated like an empty result. In that case no row is added.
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
			// The first result page swaps the list over to searchHandler. Later pages only notify
			// it of the change.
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

	protected Object doInBackground(Object[] paramArrayOfObject) {
		JSONArray localJSONArray = queryUsers((Void[]) paramArrayOfObject);
		return localJSONArray;
	}

	protected void onPostExecute(Object paramObject) {
		handleUsers((JSONArray) paramObject);
	}
}
