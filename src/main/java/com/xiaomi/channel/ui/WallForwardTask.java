/*
 * Forwards a wall post. onPreExecute creates a local wall post and shows a cancelable progress
 * dialog. doInBackground publishes the forward with the pair createWallPost returned.
 * onPostExecute dismisses the dialog and shows a success or failure toast.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class WallForwardTask extends AsyncTask<Void, Void, Boolean> {

	final WallDetailActivity activity;
	final String forwardContent;
	final String forwardTo;
	/**
	 * Set on the UI thread in onPreExecute, before doInBackground reads its first and second
	 * values.
	 */
	Pair<Long, Long> range;
	ProgressDialog dialog;
	
	WallForwardTask(WallDetailActivity activity, String content, String to) {
		this.activity = activity;
		this.forwardContent = content;
		this.forwardTo = to;
	}
	
	@Override
	protected void onPreExecute() {
        range = activity.createWallPost(forwardContent);
        dialog = ProgressDialog.show(activity, 
        		null, 
        		activity.getString(R.string.wall_forwarding));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new WallForwardCancelListener(this));
        super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return activity.publishForward(forwardContent, range.first, range.second, 
				forwardTo);
	}

	@Override
	protected void onPostExecute(Boolean successful) {
		// The dialog is dismissed only while it still shows and the activity is not finishing, so
		// no dismiss call reaches a closing window.
		if ((dialog != null) && dialog.isShowing() && !activity.isFinishing())
			dialog.dismiss();
		if (successful) {
			Toast.makeText(activity, R.string.wall_forward_succeeded, 
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.wall_forward_failed, 
					Toast.LENGTH_SHORT).show();
		}
	}
}
