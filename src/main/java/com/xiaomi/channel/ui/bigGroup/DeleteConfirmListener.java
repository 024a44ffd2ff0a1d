/*
 * Positive-button handler of the delete confirmation; each click starts a new DeleteSmsTask,
 * passing itself so the task can reach the activity through parent.parent.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final DeleteClickListener parent;
	DeleteConfirmListener(final DeleteClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeleteSmsTask(this).execute();
	}
}
