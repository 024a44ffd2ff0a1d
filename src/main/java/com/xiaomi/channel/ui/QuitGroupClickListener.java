/*
 * Runs on the quit dialog's confirm button and starts a QuitGroupTask. The task reads the activity
 * and entry through this listener.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.common.data.BuddyEntry;

public class QuitGroupClickListener implements DialogInterface.OnClickListener {
	
	final GroupListActivity activity;
	final BuddyEntry entry;
	
	QuitGroupClickListener(GroupListActivity ctx, BuddyEntry item) { activity = ctx; entry = item; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    new QuitGroupTask(this).execute();
	}
	
}
