/*
 * Runs GroupManager.syncGroups on a background thread. Nothing is done with the result on the UI
 * thread.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.sync.GroupManager;

public class SyncGroupTask extends AsyncTask<Void, Void, Void> {

	final GroupListActivity activity;
	
	SyncGroupTask(GroupListActivity ctx) { this.activity = ctx; }
	
	@Override
	protected Void doInBackground(Void... params) {
		GroupManager manager = GroupManager.getInstance(activity);
		manager.syncGroups();
		return null;
	}
	
}
