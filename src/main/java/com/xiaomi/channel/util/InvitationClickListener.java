/*
 * Dialog button handler that leaves the invitation flow by starting either the name card screen or
 * the main tab screen from the task's activity.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.ui.XMTabActivity;

class InvitationClickListener implements DialogInterface.OnClickListener {

	final SendInvitationTask task;

	InvitationClickListener(SendInvitationTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// An extraFlag of 0 picks the name card, and any other value picks the tab activity.
		if (task.extraFlag == 0) {
			intent = new Intent(task.activity, NameCardActivity.class);
		} else {
			intent = new Intent(task.activity, XMTabActivity.class);
		}
		intent.addFlags(67108864);
		task.activity.startActivity(intent);
	}

}
