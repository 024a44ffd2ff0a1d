/*
 * Deletes a friend on the server in the background and reports the outcome with a toast,
 * optionally finishing the activity afterwards. Only the node part of the JID goes to the server,
 * while the local buddy deletion uses the full JID as given. onPreExecute creates the progress
 * dialog that onRemoveFinished later dismisses.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoveFriendWithToastTask extends AsyncTask<Void, Void, Boolean> {

	final String friendJid;
	final Activity activity;
	/**
	 * When true, the activity is finished after the request regardless of its result.
	 */
	final boolean finishActivity;
	ProgressDialog progressDialog;

	RemoveFriendWithToastTask(Activity activity, String friendJid,
			boolean finishActivity) {
		this.activity = activity;
		this.friendJid = friendJid;
		this.finishActivity = finishActivity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return requestRemove(params);
	}

	protected Boolean requestRemove(Void... params) {
		String uuid = XiaoMiJID.getInstance(activity).getUserId();
		// Reduces the JID to its node for both the URL and the friend param.
		String friendId = JIDUtils.getNode(friendJid);
		String urlString = String.format(NetworkEndpoints.friendDeleteUrl, uuid, friendId);
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("uuid", uuid));
		valuePairs.add(new BasicNameValuePair("friend", friendId));
		try {
			String ret = HttpRequestHelper.postWithApiHosts(activity, urlString, valuePairs);
			// An empty reply means failure; no local state is changed.
			if (TextUtils.isEmpty(ret)) {
				return false;
			}
			JSONObject jsonObject = new JSONObject(ret);
			if (jsonObject.has("S")) {
				if (jsonObject.getString("S").equalsIgnoreCase("ok")) {
					RelationshipCallbacks callbacks = RelationshipCallbacks.getInstance();
					if (callbacks != null) {
						callbacks.deleteBuddy(friendJid, activity);
						callbacks.setPrivacyFlag(activity, true);
					}
					return true;
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}

		// Reached for a non-ok or missing status and for IO or JSON errors.
		return false;
	}

	protected void onRemoveFinished(Boolean result) {
		// The toast appears only while the dialog is showing and the activity lives; for example,
		// result true shows deleteFriendSucceeded and false shows deleteFriendFailed.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.dismiss();
			Toast.makeText(activity, result ? ResourceIds.deleteFriendSucceeded : ResourceIds.deleteFriendFailed, Toast.LENGTH_SHORT).show();
		}
		// Checked separately so the activity still closes even if the toast branch was skipped.
		if (finishActivity && !activity.isFinishing()) {
			activity.finish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, activity.getString(ResourceIds.deletingFriend));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRemoveFinished(result);
	}
}
