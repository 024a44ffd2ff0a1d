/*
 * Shows a confirmation dialog offering to submit a school name that the search did not find.
 */
package com.xiaomi.channel.common.controls;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class UniversityNotFoundClickListener implements View.OnClickListener {
	final UniversitySearchCallback callback ;
	/**
	 * Holds the search text that was captured when the not-found message was built.
	 */
	final String schoolName ;

	UniversityNotFoundClickListener(UniversitySearchCallback paramUniversitySearchCallback, String paramString) {
		this.callback = paramUniversitySearchCallback;
		this.schoolName = paramString;
	}

	@Override
	public void onClick(View paramView) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.callback.layout.activity);
		localBuilder.setTitle(ResourceIds.submitSchoolTitle);
		localBuilder.setMessage(this.callback.layout.activity .getString(ResourceIds.submitSchoolMessage, new Object[]{this.schoolName}));
		// Confirming starts the submission through SubmitConfirmClickListener. The cancel button
		// has no listener and just closes the dialog.
		localBuilder.setPositiveButton(ResourceIds.confirm, new SubmitConfirmClickListener(this));
		localBuilder.setNegativeButton(ResourceIds.cancel, null);
		localBuilder.create().show();
	}
}
