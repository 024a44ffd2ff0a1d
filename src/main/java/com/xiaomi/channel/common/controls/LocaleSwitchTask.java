/*
 * Switches the app language behind a progress dialog that cannot be cancelled. The confirm button
 * is disabled before the work starts, and setLocale runs in the background. Afterwards the button
 * is re-enabled, the dialog dismissed, the activity finished together with its parents, and
 * onPostInit is called on the application.
 */
package com.xiaomi.channel.common.controls;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.CommonStrings;

import java.util.Locale;

class LocaleSwitchTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Assigned in onPreExecute; onPostExecute checks it for null before dismissing.
	 */
	protected ProgressDialog progressDialog = null;

	final LocaleConfirmListener parent;

	final Locale locale;

	LocaleSwitchTask(LocaleConfirmListener parent, Locale locale) {
		this.parent = parent;
		this.locale = locale;
	}

	@Override
	protected void onPreExecute() {
		parent.button.setEnabled(false);
		progressDialog = ProgressDialog.show(parent.activity, null,
				parent.activity.getString(CommonStrings.switching_language));
		progressDialog.setCancelable(false);
	}

	protected Void doInBackground(Void... params) {
		// A null locale falls back to LocaleManagementActivity.defaultLocale.
		if (locale != null) {
			LocaleManagementActivity.setLocale(locale, parent.activity);
		} else {
			LocaleManagementActivity.setLocale(LocaleManagementActivity.defaultLocale, parent.activity);
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		parent.button.setEnabled(true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		parent.activity.finishWithParents(parent.activity);
		((CommonApplication) parent.activity.getApplicationContext()).onPostInit();
	}
}
