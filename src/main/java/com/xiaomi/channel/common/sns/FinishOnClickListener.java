/*
 * Handles the button of the bind result dialog: on success it sets RESULT_OK on the activity
 * reached through the owner chain, then always finishes the task's own activity.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final SnsBindDialogTask owner;
	final Boolean success;

	FinishOnClickListener(SnsBindDialogTask owner, Boolean success) {
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.success) {
			this.owner.owner.parentTask.owner.owner.activity.setResult(Activity.RESULT_OK);
		}
		this.owner.activity.finish();
	}
}
