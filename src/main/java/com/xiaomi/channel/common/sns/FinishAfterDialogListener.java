/*
 * Finishes the activity behind the error dialog when its OK button is pressed, following the owner
 * chain back from ErrorDialogRunnable.
 */
package com.xiaomi.channel.common.sns;

import android.content.DialogInterface;

class FinishAfterDialogListener implements DialogInterface.OnClickListener {
	final ErrorDialogRunnable parent;

	FinishAfterDialogListener(ErrorDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.parent.host.owner.owner.activity.finish();
	}
}
