/*
 * Shares the given text through the activity's Sina Weibo client off the UI thread, then reports
 * the result and closes the feedback activity. A progress dialog is created with the task and
 * dismissed when it ends.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class VoipFeedbackLoadTask extends AsyncTask<Void, Void, Integer> {

	final VoIPFeedbackActivity activity;
	final String text;
	ProgressDialog progressDialog;

	VoipFeedbackLoadTask(VoIPFeedbackActivity activity, String text) {
		this.activity = activity;
		this.text = text;
		progressDialog = new ProgressDialog(this.activity.context);
	}

	@Override
	protected Integer doInBackground(Void... contexts) {
		Integer result = activity.sinaWeibo.share(7, text);
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The share result is shown only while the activity is not finishing, but the dialog is
		// dismissed and the activity finished in either case.
		if (!activity.isFinishing()) {
			activity.showShareResult(7, result);
		}
		progressDialog.dismiss();
		activity.finish();
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Please wait while loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}
}
