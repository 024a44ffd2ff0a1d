/*
 * Sends an SMS invitation that carries a short URL. A progress dialog is shown first, and the
 * short URL for the current user's key is fetched off the UI thread. Once the dialog is dismissed,
 * the invite text is formatted with the URL and the inviter's name and sent to phoneNumber.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

class InviteShortUrlTask extends AsyncTask {
	/**
	 * Created in onPreExecute. sendInviteSms checks whether it is still showing to decide whether
	 * the invite goes out.
	 */
	ProgressDialog progressDialog;
	final RelationalFriendActivity activity;
	final String inviterName;
	final String phoneNumber;

	InviteShortUrlTask(RelationalFriendActivity activity, String inviterName, String phoneNumber) {
		this.activity = activity;
		this.inviterName = inviterName;
		this.phoneNumber = phoneNumber;
	}

	protected String fetchShortUrl(Void[] params) {
		return CommonUtils.getShortUrl(MLCommonUtils.buildUserKey());
	}

	protected void sendInviteSms(String shortUrl) {
		// If the dialog is no longer showing when the URL arrives, neither the dismissal nor the
		// SMS happens. The same holds when the URL comes back null.
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
			// The invite_other_message format takes the short URL first and the inviter name
			// second.
			String message = String.format(this.activity.getResources().getString(R.string.invite_other_message), new Object[] { shortUrl, this.inviterName });
			SmsUtils.sendSms(this.activity, this.phoneNumber, message);
		}
	}

	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.requesting_short_url));
	}

	protected Object doInBackground(Object[] params) {
		return fetchShortUrl((Void[]) params);
	}

	protected void onPostExecute(Object result) {
		sendInviteSms((String) result);
	}
}
