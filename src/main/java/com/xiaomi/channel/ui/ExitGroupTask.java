/*
 * Leaves the group open in GroupManagerActivity on a background thread. It reaches the activity
 * through QuitGroupConfirmListener and then QuitGroupDialogListener. A progress dialog covers the
 * request; on success the task shows a toast and finishes the activity, and on failure it shows an
 * error message.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel_mface.R;

public class ExitGroupTask extends AsyncTask<Void, Void, Boolean> {
	
	ProgressDialog dialog;
	final QuitGroupConfirmListener owner;
	
	ExitGroupTask(QuitGroupConfirmListener ctx) { this.owner = ctx; }
	
	@Override
	protected Boolean doInBackground(Void... params) {
	    // This runs off the UI thread. It returns GroupManager.quitGroup's verdict for the group's
	    // account id, and onPostExecute unboxes that value.
	    return GroupManager.getInstance(owner.dialogListener.activity)
	    		.quitGroup(owner.dialogListener.activity.groupEntry.accountId);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	    // The dialog field is set only in onPreExecute, which AsyncTask runs before this method,
	    // so it is non-null here.
	    if (dialog.isShowing()) {
	        dialog.dismiss();
	    }
	    if (result.booleanValue()) {
	        Toast.makeText(owner.dialogListener.activity, 
	        		owner.dialogListener.activity.getString(R.string.group_quit_succeeded), 
	        		Toast.LENGTH_SHORT).show();
	        // Finishing closes the manager screen, because the user is no longer a member of this
	        // group.
	        owner.dialogListener.activity.finish();
	    } else {
	        CommonUtils.showMessage(owner.dialogListener.activity.getString(R.string.namecard_updating_failed),
	        		owner.dialogListener.activity);
	    }
	    super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
	    dialog = ProgressDialog.show(owner.dialogListener.activity, null,
	    		owner.dialogListener.activity.getString(R.string.updating_to_server));
	    super.onPreExecute();
	}

}
