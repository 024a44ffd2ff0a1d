/*
 * Deletes a friend on the server in the background, then closes the current activity. The JID is
 * sent unchanged in the URL and params. On an ok reply the local buddy, looked up by its JID form,
 * is deleted and the privacy flag is set. No success or failure message is shown.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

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

final class RemoveFriendTask extends AsyncTask<Void, Void, Boolean> {

	final String friendJid;
	final Activity activity;
	ProgressDialog progressDialog;

	RemoveFriendTask(Activity activity, String friendJid) {
		this.activity = activity;
		this.friendJid = friendJid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return requestRemove(params);
	}

	protected Boolean requestRemove(Void... params) {
		String uuid = XiaoMiJID.getInstance(activity).getUserId();
		// friendJid is formatted into the URL as given, unlike RemoveFriendWithToastTask, which
		// sends only its node.
		String urlString = String.format(NetworkEndpoints.friendDeleteUrl, uuid, friendJid);
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("uuid", uuid));
		valuePairs.add(new BasicNameValuePair("friend", friendJid));
		try {
			String ret = HttpRequestHelper.postWithApiHosts(activity, urlString, valuePairs);
			// An empty reply counts as failure before any JSON parsing.
			if (TextUtils.isEmpty(ret)) {
				return false;
			}
			JSONObject jsonObject = new JSONObject(ret);
			if (jsonObject.has("S")) {
				if (jsonObject.getString("S").equalsIgnoreCase("ok")) {
					RelationshipCallbacks callbacks = RelationshipCallbacks.getInstance();
					if (callbacks != null) {
						callbacks.deleteBuddy(JIDUtils.toXiaomiJid(friendJid), activity);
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

		// A non-ok status, a missing S field and any caught exception all end here as false.
		return false;
	}

	protected void onRemoveFinished(Boolean result) {
		// The activity is finished only when the dialog is still showing and the activity is not
		// already finishing; the result itself does not change what happens.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.dismiss();
			activity.finish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The three-argument show gives a dialog the user cannot cancel.
		progressDialog = ProgressDialog.show(activity, null, activity.getString(ResourceIds.deletingFriend));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRemoveFinished(result);
	}
}
