/*
 * Fetches users near the activity's coordinates and merges them into ShakeHandsListActivity's
 * static nearbyUsers map and userJids list. doInBackground fills this task's own map and id list;
 * onPostExecute merges them on the main thread and refreshes the adapter. A progress dialog shows
 * first unless silent, and loading is cleared at the end whatever the result.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.WallManager;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShakeHandsNearbyLoadTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private HashMap<String, ShakeHandsActivity.NearbyShakingUserData> nearbyUsers;
	/**
	 * Holds only ids not yet in the static map, so the merge adds no duplicate rows to userJids.
	 */
	private ArrayList<String> nearbyUserIds;
	final ShakeHandsListActivity activity;
	final boolean silent;

	ShakeHandsNearbyLoadTask(ShakeHandsListActivity parotActivity, boolean silent) {
		super();
		this.activity = parotActivity;
		this.silent = silent;
	}

	/**
	 * Returns how many users the reply held, or 0 for an empty reply, a status other than ok, or
	 * an IO or JSON error; on 0 nothing parsed is merged.
	 */
	protected Integer queryNearbyUsers(Void... voidArr) {
		this.nearbyUsers = new HashMap();
		this.nearbyUserIds = new ArrayList();
		XiaoMiJID xiaoMiAccount;
		try {
			xiaoMiAccount = XiaoMiAccount.getInstance(this.activity);
			String userId = xiaoMiAccount.getUserId();
			String url = String.format(NetworkEndpoints.SHAKE_NEARBY_URL, new Object[]{userId});
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("uuid", userId));
			params.add(new BasicNameValuePair("latitude", String.valueOf(this.activity.latitude)));
			params.add(new BasicNameValuePair("longitude", String.valueOf(this.activity.longitude)));
			String locationInfo = WallManager.getInstance().buildLocationInfo();
			params.add(new BasicNameValuePair("addInfo", locationInfo));
			String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, this.activity);
			if (TextUtils.isEmpty(response)) {
				return 0;
			}
			JSONObject json = new JSONObject(response);
			if (json.getString("S").equalsIgnoreCase("ok")) {
				JSONArray users = json.getJSONArray("R");
				int length = users.length();
				for (int i = 0; i < length; i++) {
					JSONObject userJson = users.getJSONObject(i);
					ShakeHandsActivity.NearbyShakingUserData user = new ShakeHandsActivity.NearbyShakingUserData();
					// getString and getInt throw on a missing key, which drops the whole batch,
					// while optString gives an empty string for a missing sign, sex or image.
					user.nickName = userJson.getString("nickName");
					user.userId = userJson.getString("userId");
					user.distance = userJson.getInt("distance");
					user.relation = userJson.getInt("relation");
					user.sign = userJson.optString("sign");
					user.sex = userJson.optString("sex");
					user.image = userJson.optString("image");
					// Example: three users come back and one is already listed; all three go into
					// the map, the old entry being replaced on merge, but only two ids are queued
					// for userJids.
					if (ShakeHandsListActivity.nearbyUsers.containsKey(user.userId)) {
						this.nearbyUsers.put(user.userId, user);
					} else {
						this.nearbyUserIds.add(user.userId);
						this.nearbyUsers.put(user.userId, user);
					}
				}
				return Integer.valueOf(users.length());
			}
		} catch (MalformedURLException e) {
			MyLog.a(e);
		} catch (IOException e2) {
			MyLog.a(e2);
		} catch (JSONException e3) {
			MyLog.a(e3);
		}
		return 0;
	}

	protected void onQueryResult(Integer count) {
		// The dialog is dismissed only if it was shown and the activity is not finishing.
		if (!(this.activity.isFinishing() || this.progressDialog == null)) {
			this.progressDialog.dismiss();
		}
		// A zero count skips the merge, so the list keeps its current users.
		if (count.intValue() > 0) {
			ShakeHandsListActivity.nearbyUsers.putAll(this.nearbyUsers);
			ShakeHandsListActivity.userJids.addAll(this.nearbyUserIds);
			this.activity.adapter.notifyDataSetChanged();
		}
		this.activity.loading = false;
		super.onPostExecute(count);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return queryNearbyUsers((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onQueryResult((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		if (!this.silent) {
			this.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.festival_msg_loading));
		}
		super.onPreExecute();
	}
}
