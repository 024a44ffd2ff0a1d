/*
 * Shows an error alert on the activity reached through host.owner.owner; pressing OK finishes that
 * activity through FinishAfterDialogListener. It builds a dialog, so it must run on the UI thread.
 */
package com.xiaomi.channel.common.sns;

import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

class ErrorDialogRunnable implements Runnable {
	final OAuthBindTask host;

	ErrorDialogRunnable(OAuthBindTask host) {
		this.host = host;
	}

	@Override
	public void run() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this.host.owner.owner.activity);
		ad.setMessage(ResourceIds.sns_error);
		ad.setPositiveButton(ResourceIds.ok, new FinishAfterDialogListener(this));
		ad.show();
	}
}
