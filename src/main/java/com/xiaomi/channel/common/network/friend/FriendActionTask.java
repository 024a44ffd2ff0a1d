/*
 * Posts a numeric friend action for one friend on a background thread and reports the outcome on
 * the UI thread. onPreExecute shows a cancellable progress dialog, and performFriendAction maps
 * the server reply to a private result code. onPostExecute hands that code to showActionResult,
 * which shows a toast on success or an alert on failure, calls the ActionCallback, and may finish
 * the activity when the static FriendStatus.changed flag is set.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.app.AlertDialog;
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

public class FriendActionTask extends AsyncTask<Boolean, Void, Integer> {
	final private Activity activity;
	final private int action;
	ProgressDialog progressDialog;
	/**
	 * Private result codes; anything not recognised, including an empty reply or a caught
	 * exception, stays RESULT_UNKNOWN_ERROR.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_NOT_FOUND = 1;
	private static final int RESULT_CANNOT_ADD_SELF = 2;
	private static final int RESULT_TOO_MANY_FRIENDS = 3;
	private static final int RESULT_UNKNOWN_ERROR = 4;
	private final String friendJid;
	ActionCallback callback;

	public FriendActionTask(String friendJid, int action, ActionCallback callback, Activity act) {
		this.friendJid = friendJid;
		this.callback = callback;
		this.activity = act;
		this.action = action;
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		return performFriendAction(params);
	}

	protected Integer performFriendAction(Boolean... params) {
		int resultFri = RESULT_UNKNOWN_ERROR;
		String uuid = XiaoMiJID.getInstance(activity).getUserId();
		// Only the node part of the JID is sent to the server, both in the URL and as the friend
		// param.
		String friendId = JIDUtils.getNode(friendJid);
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.clear();
		postParams.add(new BasicNameValuePair("uuid", uuid));
		postParams.add(new BasicNameValuePair("friend", friendId));
		// The action code is sent as its decimal string; showActionResult only distinguishes 0
		// from other values.
		postParams.add(new BasicNameValuePair("action", String.valueOf(this.action)));
		String urlString = String.format(NetworkEndpoints.friendPutUrl, uuid, friendId);
		try {
			String contentString = HttpRequestHelper.postWithApiHosts(activity, urlString,
					postParams);
			if (!TextUtils.isEmpty(contentString)) {
				JSONObject jsonObject = new JSONObject(contentString);
				if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok")) {
					resultFri = RESULT_OK;
				} else {
					String ret = jsonObject.optString("R");
					if ("E_UserNotFound".equalsIgnoreCase(ret)) {
						resultFri = RESULT_USER_NOT_FOUND;
					} else if ("E_CannotAddSelf".equalsIgnoreCase(ret)) {
						resultFri = RESULT_CANNOT_ADD_SELF;
					} else if ("E_TooManyFriends".equalsIgnoreCase(ret)) {
						resultFri = RESULT_TOO_MANY_FRIENDS;
					} else {
						resultFri = RESULT_UNKNOWN_ERROR;
					}
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
		// The privacy flag is set after every request, whether it succeeded, failed or threw.
		RelationshipCallbacks callbacks = RelationshipCallbacks.getInstance();
		if (callbacks != null) {
			callbacks.setPrivacyFlag(activity, true);
		}
		return resultFri;
	}

	protected void showActionResult(Integer ret) {
		int strId = ResourceIds.friendActionFailed;
		if (!activity.isFinishing()) {
			// progressDialog is created in onPreExecute, so it is non-null here; it is dismissed
			// only while the activity is alive.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (ret == RESULT_OK) {
			String msg = action == 0 ? activity.getString(ResourceIds.friendActionSucceeded)
					: activity.getString(ResourceIds.friendActionSucceededAlt);
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		} else {
			// Codes without a case, such as RESULT_UNKNOWN_ERROR, keep the generic
			// friendActionFailed text.
			switch (ret) {
			case RESULT_USER_NOT_FOUND:
				strId = ResourceIds.userNotFound;
				break;
			case RESULT_CANNOT_ADD_SELF:
				strId = ResourceIds.cannotAddSelf;
				break;
			case RESULT_TOO_MANY_FRIENDS:
				strId = ResourceIds.tooManyFriends;
				break;
			}
			String errorMsg = activity.getString(strId);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(errorMsg);
			builder.setPositiveButton(ResourceIds.ok, null);
			builder.show();
		}
		if (callback != null) {
			// The callback gets true only for RESULT_OK and runs after the toast or alert is
			// shown.
			callback.onComplete((ret == RESULT_OK) ? true : false);
		}

		// The flag checked here is FriendStatus.changed, separate from AddFriendTask.shouldFinish.
		if (FriendStatus.changed) {
			// FriendStatus.changed is a shared static flag, so only the first task to finish after
			// it is set closes its activity.
			activity.finish();
			FriendStatus.changed = false;
		}
		super.onPostExecute(ret);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.processingFriendAction), true);
		// Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
		// onPostExecute, so no result dialog appears and the callback is not called.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new FriendActionCancelListener(this));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		showActionResult(result);
	}

}
