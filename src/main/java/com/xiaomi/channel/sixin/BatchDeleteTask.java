/*
 * Runs the batch delete off the UI thread. It captures the adapter's selected ids when built,
 * shows a non-cancelable progress dialog, and sends the ids through SixinManager.fetchBuddyList in
 * the background. Back on the UI thread it leaves batch mode, closes both dialogs and reads the
 * JSON reply. Only a result of ok, ignoring case, removes each conversation locally, clears the
 * selection, notifies listeners and shows a success toast. An empty reply shows an error toast.
 */
package com.xiaomi.channel.sixin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class BatchDeleteTask extends AsyncTask<Void, Integer, String> {

	final BatchDeleteConfirmListener confirmListener;
	final DialogInterface dialog;
	/** The conversations selected when the user confirmed. */
	final Object[] targetIds;
	ProgressDialog progressDialog;

	BatchDeleteTask(BatchDeleteConfirmListener confirmListener,
			final DialogInterface deleteConfirmDialog) {
		this.confirmListener = confirmListener;
		this.dialog = deleteConfirmDialog;
		// Captured when the task is built, so the ids sent and removed are the ones selected at
		// confirmation time.
		this.targetIds = confirmListener.batchDeleteClickListener.activity.adapter.selectedIds.toArray();
		this.progressDialog = new ProgressDialog(confirmListener.batchDeleteClickListener.activity.context);
	}

	protected String deleteInBackground(Void... params) {
		return SixinManager.getInstance().fetchBuddyList(this.confirmListener.batchDeleteClickListener.activity.context, this.targetIds);
	}

	protected void onDeleteResult(String response) {
		this.confirmListener.batchDeleteClickListener.activity.exitBatchDeleteMode();
		this.dialog.dismiss();
		this.progressDialog.dismiss();
		// Leaving batch mode and dismissing dialogs happen even while the activity is finishing;
		// only the toasts and local removals are skipped then.
		if (!this.confirmListener.batchDeleteClickListener.activity.isFinishing()) {
			if (TextUtils.isEmpty(response)) {
				Toast.makeText(this.confirmListener.batchDeleteClickListener.activity.context, R.string.sixin_delete_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					String str = new JSONObject(response).getString("result");
					// Any result other than ok, such as fail, shows no toast and leaves every
					// conversation and the selection as they were.
					if (str.equalsIgnoreCase("ok")) {
						Iterator iterator = Arrays.asList(this.targetIds).iterator();
						while (iterator.hasNext()) {
							String targetId = (String) iterator.next();
							SixinManager.getInstance().removeConversation(targetId);
						}
						this.confirmListener.batchDeleteClickListener.activity.adapter.selectedIds.clear();
						SixinManager.getInstance().notifyListenersStart();
						Toast.makeText(this.confirmListener.batchDeleteClickListener.activity.context, this.confirmListener.batchDeleteClickListener.activity.context.getString(R.string.sixin_delete_tips), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that isn't JSON or lacks a result field is only logged, and the user
					// sees no message.
					MyLog.error(e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage(this.confirmListener.batchDeleteClickListener.activity.getString(R.string.deleting));
		this.progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return deleteInBackground(params);
	}

	@Override
	protected void onPostExecute(String response) {
		onDeleteResult(response);
	}
}
