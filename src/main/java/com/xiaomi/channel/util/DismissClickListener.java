/*
 * View click handler that dismisses one fixed dialog, whichever view is clicked.
 */
package com.xiaomi.channel.util;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	final Dialog dialog;

	DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
