/*
 * Button handler in an AlertDialog of BigGroupListActivity: a click calls the activity's
 * openCreateGroup and only afterwards dismisses the dialog.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.AlertDialog;
import android.view.View;

class BigGroupExitClickListener implements View.OnClickListener {
	final BigGroupListActivity activity;
	final AlertDialog dialog;

	BigGroupExitClickListener(final BigGroupListActivity activity, final AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.openCreateGroup();
		dialog.dismiss();
	}
}
