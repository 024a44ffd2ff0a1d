/*
 * Cancels the bound task, allowing its thread to be interrupted, when the user cancels its
 * progress dialog.
 */
package com.xiaomi.channel.common.network.friend;

import android.content.DialogInterface;

class FriendActionCancelListener implements DialogInterface.OnCancelListener {
	final FriendActionTask task;

	FriendActionCancelListener(FriendActionTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
