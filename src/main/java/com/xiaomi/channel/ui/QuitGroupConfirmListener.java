/*
 * Confirm button of the quit dialog on the manager screen. It records action 2085 and starts
 * ExitGroupTask, which reaches the activity through this listener.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

public class QuitGroupConfirmListener implements DialogInterface.OnClickListener {
	
	final QuitGroupDialogListener dialogListener;
	
	QuitGroupConfirmListener(QuitGroupDialogListener ctx) { this.dialogListener = ctx; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MiliaoStatistic.recordAction(dialogListener.activity, 2085);
        new ExitGroupTask(this).execute();
    }
	
}
