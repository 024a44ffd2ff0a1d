/*
 * Starts the batch delete once the user confirms, reaching the activity through the
 * DeleteClickListener that built it.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final DeleteClickListener listener;
	
	DeleteConfirmListener( final DeleteClickListener l) {
		this.listener = l;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity's own selectedIds set is passed, not a copy.
		PplManager.getInstance().runBatchAsync(this.listener.activity, this.listener.activity.selectedIds);
	}
}
