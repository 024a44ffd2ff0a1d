/*
 * Clears every conversation after confirmation. A non-cancelable progress dialog is shown while
 * SixinManager.fetchSixinSettings runs in the background. The JSON reply is then checked on the UI
 * thread. A result of ok, ignoring case, empties the activity's conversation list, resets the
 * stored sixin time to 0, redraws the list and shows a success toast. An empty reply gives an
 * error toast.
 */
package com.xiaomi.channel.sixin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class ClearConversationTask extends AsyncTask<Void, Integer, String> {

	final ClearConversationConfirmListener confirmListener;

	ClearConversationTask(ClearConversationConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
		// Created here so onPreExecute can configure and show it before the background work
		// starts.
		progressDialog = new ProgressDialog(confirmListener.activity.context);
	}

	ProgressDialog progressDialog;

	protected String clearInBackground(Void... params) {
		return SixinManager.getInstance().fetchSixinSettings(this.confirmListener.activity.context);
	}

	protected void onClearResult(String response) {
		super.onPostExecute(response);
		this.progressDialog.dismiss();
		// Once the activity is finishing, only the progress dialog is dismissed.
		if (!this.confirmListener.activity.isFinishing()) {
			if (TextUtils.isEmpty(response)) {
				Toast.makeText(this.confirmListener.activity.context, R.string.sixin_delete_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (new JSONObject(response).getString("result").equalsIgnoreCase("ok")) {
						this.confirmListener.activity.conversations.clear();
						// The stored time goes back to 0 together with the emptied list.
						SyncManager.setSixinTime(this.confirmListener.activity.context, 0L);
						this.confirmListener.activity.updateConversationList();
						Toast.makeText(this.confirmListener.activity.context, this.confirmListener.activity.context.getString(R.string.sixin_delete_tips), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that can't be parsed is only logged, with no toast.
					MyLog.error(e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage(this.confirmListener.activity.getString(R.string.deleting));
		this.progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return clearInBackground(params);
	}

	@Override
	protected void onPostExecute(String response) {
		onClearResult(response);
	}
}
