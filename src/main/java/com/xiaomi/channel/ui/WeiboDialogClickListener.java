/*
 * Set-now button handler for the dialog shown by ComposeMessageWeiboAsyncTask. It opens the
 * binding screen for the task's activity through openWeiboBinding.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WeiboDialogClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageWeiboAsyncTask task;

	WeiboDialogClickListener(ComposeMessageWeiboAsyncTask $task) {
		task = $task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ComposeMessageActivity.openWeiboBinding(task.activity);
	}
}
