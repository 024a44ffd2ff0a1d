/*
 * Starts the school submission in the background when the submit dialog's confirm button is
 * pressed. The task keeps this listener to reach the school name and the activity.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class SubmitConfirmClickListener implements DialogInterface.OnClickListener {
	final UniversityNotFoundClickListener clickListener ;

	SubmitConfirmClickListener(UniversityNotFoundClickListener paramUniversityNotFoundClickListener) {
		this.clickListener = paramUniversityNotFoundClickListener;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		AsyncTaskUtils.executeTask(new SchoolSubmitTask(this),new Void[0]);
	}
}
