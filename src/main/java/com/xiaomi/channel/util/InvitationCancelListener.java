/*
 * When the dialog is cancelled, dismisses the task's progress dialog and cancels the task without
 * interrupting a background step that is already running.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

class InvitationCancelListener implements DialogInterface.OnCancelListener {

	final SendInvitationTask task;

	InvitationCancelListener(SendInvitationTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.progressDialog.dismiss();
		task.cancel(false);
	}
}
