/*
 * Dialog button handler that ignores the click, so any effect comes from the dialog's own button
 * handling.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

class InvitationNoopListener implements DialogInterface.OnClickListener {

	final SendInvitationTask task;

	InvitationNoopListener(SendInvitationTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
