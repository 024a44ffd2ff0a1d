/*
 * Cancel handler of the forward progress dialog. It cancels the WallForwardTask and allows its
 * running thread to be interrupted.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallForwardCancelListener implements DialogInterface.OnCancelListener {

	final WallForwardTask task;
	
	WallForwardCancelListener(WallForwardTask task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
