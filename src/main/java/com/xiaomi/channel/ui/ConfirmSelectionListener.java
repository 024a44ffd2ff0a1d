/*
 * Passes one chosen recipient back when the user confirms the selection dialog. It wraps that
 * recipient in a single-element "ext_sel_recips" array, sets RESULT_OK, and finishes the selection
 * activity that owns the list adapter.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ConfirmSelectionListener implements DialogInterface.OnClickListener {
	final RecipientItemClickListener parent;

	ConfirmSelectionListener(RecipientItemClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent localIntent = new Intent();
		localIntent
				.putExtra("ext_sel_recips", new String[] { this.parent.recipient });
		this.parent.adapter.activity.setResult(Activity.RESULT_OK, localIntent);
		this.parent.adapter.activity.finish();
	}
}
