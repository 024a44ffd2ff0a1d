/*
 * Quits the group of the entry held by QuitGroupClickListener, from the group list screen. A
 * progress dialog covers the background call; on success it shows a toast and refreshes the list,
 * and on failure it shows an error.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel_mface.R;

public class QuitGroupTask extends AsyncTask<Void, Void, Boolean> {
	
	ProgressDialog dialog;
	final QuitGroupClickListener owner;
	
	QuitGroupTask(QuitGroupClickListener parent) { owner = parent; }
	
	@Override
	protected Boolean doInBackground(Void... params) {
	    // Runs off the UI thread. It returns GroupManager.quitGroup's boolean for the entry's
	    // account id.
	    return GroupManager.getInstance(owner.activity).quitGroup(owner.entry.accountId);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	    if (dialog.isShowing()) {
	        dialog.dismiss();
	    }
	    if (result.booleanValue()) {
	        Toast.makeText(owner.activity, owner.activity.getString(R.string.group_quit_succeeded), Toast.LENGTH_SHORT).show();
	        // The list refresh happens here rather than finishing the activity, because the group
	        // list screen stays open.
	        owner.activity.refreshGroups();
	    } else {
	        CommonUtils.showMessage(owner.activity.getString(R.string.namecard_updating_failed), owner.activity);
	    }
	    super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
	    dialog = ProgressDialog.show(owner.activity, null,
	            owner.activity.getString(R.string.updating_to_server));
	    super.onPreExecute();
	}
}
