/*
 * Cancel handler of the reply progress dialog. It cancels the WallReplyTask and allows its thread
 * to be interrupted.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallReplyCancelListener implements DialogInterface.OnCancelListener {

	final WallReplyTask task;
	
	WallReplyCancelListener(WallReplyTask task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
