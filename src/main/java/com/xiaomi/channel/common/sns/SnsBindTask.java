/*
 * Binds a social-network account to the user on the server in the background: onPreExecute shows a
 * progress dialog that can't be cancelled, doInBackground posts the tokens via bindAccount, and
 * onPostExecute passes the Boolean outcome to showResult. On success it notifies the callback,
 * broadcasts the new external-id setting and refetches the user's own buddy detail; on failure
 * errorMessage holds the text to show. Subclasses override showResult to change how the outcome is
 * shown.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsBindTask extends AsyncTask {
	final SnsUtils snsUtils;
	protected Activity activity;
	protected ProgressDialog progressDialog;
	/**
	 * Stays empty on success; each catch in bindAccount sets it to a message for the user.
	 */
	protected String errorMessage = "";

	protected String userId = "";
	protected String snsType = "";
	protected String snsAccountId = "";
	protected String accessToken = "";
	protected String accessSecret = "";
	protected boolean followMiliao = false;
	protected SnsActionListener callback = null;

	public SnsBindTask(SnsUtils snsUtils, Activity activity, String userId, String snsType, String snsAccountId, String accessToken, String accessSecret,
			boolean followMiliao, SnsActionListener callback) {
		super();
		this.snsUtils = snsUtils;
		this.activity = activity;
		this.userId = userId;
		this.snsType = snsType;
		this.snsAccountId = snsAccountId;
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.followMiliao = followMiliao;
		this.callback = callback;
	}

	/**
	 * Runs on the background thread and returns true only when the reply parses and its "S" field
	 * equals "OK", ignoring case; any IO, JSON or SnsException failure returns false with
	 * errorMessage set.
	 */
	protected Boolean bindAccount(Void... params) {
		Boolean result = false;

		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uuid", String.valueOf(this.userId)));
		nameValuePair.add(new BasicNameValuePair("sns_type", this.snsType));
		nameValuePair.add(new BasicNameValuePair("access_token", this.accessToken));
		nameValuePair.add(new BasicNameValuePair("access_secret", this.accessSecret));
		nameValuePair.add(new BasicNameValuePair("follow_miliao", String.valueOf(this.followMiliao)));

		// The user id fills the endpoint's format placeholder and is also sent as the uuid
		// parameter.
		String url = String.format(NetworkEndpoints.snsBindUrl, this.userId);
		try {
			String response = HttpRequestHelper.postWithApiHosts(this.activity, url, nameValuePair);
			// A null or empty body counts as a server failure, with no JSON to build the message
			// from.
			if (TextUtils.isEmpty(response)) {
				throw new SnsException(null, this.activity);
			}

			JSONObject obj = new JSONObject(response);
			if (!"OK".equalsIgnoreCase(obj.getString("S"))) {
				throw new SnsException(obj, this.activity);
			}

			// getJSONObject throws JSONException when "R" is missing, so the callback and the
			// broadcast below run only when a result object is present.
			JSONObject info = obj.getJSONObject("R");

			// The callback runs on the background thread, before the broadcast is sent.
			if (this.callback != null) {
				this.callback.onBound(this.snsType, this.snsAccountId);
			}

			BuddyEntry.ExternalIdSetting idSetting = new BuddyEntry.ExternalIdSetting();
			idSetting.bindType = this.snsType;
			idSetting.binded = true;
			// Stored as account@type, e.g. account "123" with type "RE" gives "123@RE"; the
			// settings listeners split on '@' to get the account back.
			idSetting.contactValue = (this.snsAccountId.concat("@").concat(this.snsType));
			idSetting.flags = 0;
			idSetting.settingName = info.optString("screenName", "");
			idSetting.url = info.optString("url", "");
			idSetting.verified = info.optBoolean("verified", false);

			Intent intent = new Intent("com.xiaomi.channel.common.SNS_ACCOUNT_BINDED");
			intent.putExtra("SNS_SETTING", idSetting);
			this.activity.sendBroadcast(intent);

			result = true;

			// The bind has already succeeded here; this refetches the user's own buddy entry,
			// built from the user id.
			BuddyEntry entry = new BuddyEntry();
			entry.accountId = JIDUtils.toXiaomiJid(userId);
			entry.buddyType = 4;
			BuddyDetailFetcher.fetchBuddyDetail(entry, 0, true);
		} catch (IOException e) {
			this.errorMessage = this.activity.getString(ResourceIds.network_error);
			MyLog.error(url, e);
			result = false;
		} catch (JSONException e) {
			this.errorMessage = this.activity.getString(ResourceIds.data_error);
			MyLog.error(url, e);
			result = false;
		} catch (SnsException e) {
			this.errorMessage = e.getUserMessage();
			MyLog.error(url, e);
			MyLog.d(e.getFullMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Runs on the UI thread; it dismisses the dialog and toasts only while the progress dialog is
	 * still showing and the activity isn't finishing.
	 */
	protected void showResult(Boolean result) {
		String successPrompt = this.activity.getString(ResourceIds.bind_success);
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			if (!this.activity.isFinishing()) {
				this.progressDialog.dismiss();
				String message = result.booleanValue() ? successPrompt : this.errorMessage;
				Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return bindAccount();
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		// Shown first with the prefix alone, then the network's display name is appended; an
		// snsType missing from titleIds trips debugAssert and leaves only the prefix.
		progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(ResourceIds.binding_prefix));
		progressDialog.setCancelable(false);

		String messagePrefix = this.activity.getString(ResourceIds.binding_prefix);
		String messageSuffix = "";
		if (SnsUtils.titleIds.containsKey(this.snsType)) {
			messageSuffix = this.activity.getString(SnsUtils.titleIds.get(this.snsType));
		} else {
			CommonUtils.debugAssert(false);
		}
		progressDialog.setMessage(messagePrefix.concat(messageSuffix));
	}
}
