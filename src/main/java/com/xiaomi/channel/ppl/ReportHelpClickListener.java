/*
 * Shows a dialog that explains reporting, with a single negative button whose null listener just
 * closes it.
 */
package com.xiaomi.channel.ppl;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class ReportHelpClickListener implements View.OnClickListener {
	final PPLComposeActivity activity;

	ReportHelpClickListener(PPLComposeActivity pplComposeActivity) {
		activity = pplComposeActivity;
	}
	
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
		.setMessage(R.string.ppl_report_dialog_msg)
		.setNegativeButton(activity.getString(R.string.ppl_report_dialog_btn), null)
		.create().show();
	}
	
}
