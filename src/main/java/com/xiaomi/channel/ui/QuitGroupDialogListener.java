/*
 * Shows a confirmation dialog before quitting a group. Only its OK button starts the quit, through
 * QuitGroupConfirmListener.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

public class QuitGroupDialogListener implements View.OnClickListener {

	final GroupManagerActivity activity;
	
	QuitGroupDialogListener(GroupManagerActivity manager) { this.activity = manager; }
	
	@Override
	public void onClick(View v) {
		// confirm quit
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.group_quit_confirm);
        builder.setPositiveButton(R.string.ok_button, new QuitGroupConfirmListener(this));
        // A null listener means cancel only closes the dialog, with no side effect.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
	}
	
}
