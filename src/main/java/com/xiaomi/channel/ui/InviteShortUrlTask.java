package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

/**
 * Fetches a short invite URL in the background, then sends an SMS to phoneNumber.
 */
class InviteShortUrlTask extends AsyncTask {
	ProgressDialog progressDialog;
	final RelationalFriendActivity activity;
	final String inviterName;
	final String phoneNumber;

	InviteShortUrlTask(RelationalFriendActivity paramRelationalFriendActivity, String paramString1, String paramString2) {
		this.activity = paramRelationalFriendActivity;
		this.inviterName = paramString1;
		this.phoneNumber = paramString2;
	}

	protected String fetchShortUrl(Void[] params) {
		String str = CommonUtils.getShortUrl(MLCommonUtils.buildUserKey());
		return str;
	}

	protected void sendInviteSms(String shortUrl) {
		// If the dialog was already dismissed, the SMS is skipped entirely.
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
			String str = String.format(this.activity.getResources().getString(R.string.invite_other_message), new Object[] { shortUrl, this.inviterName });
			SmsUtils.sendSms(this.activity, this.phoneNumber, str);
		}
	}

	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.requesting_short_url));
	}

	protected Object doInBackground(Object[] paramArrayOfObject) {
		String str = fetchShortUrl((Void[]) paramArrayOfObject);
		return str;
	}

	protected void onPostExecute(Object paramObject) {
		sendInviteSms((String) paramObject);
	}
}
