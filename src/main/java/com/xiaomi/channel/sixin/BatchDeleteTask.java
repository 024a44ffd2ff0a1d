package com.xiaomi.channel.sixin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the selected conversations on the server, behind a progress dialog the user cannot
 * cancel.
 */
class BatchDeleteTask extends AsyncTask<Void, Integer, String> {

	final BatchDeleteConfirmListener confirmListener;
	final DialogInterface dialog;
	ProgressDialog progressDialog;

	BatchDeleteTask(BatchDeleteConfirmListener paramBatchDeleteConfirmListener,
			final DialogInterface deleteConfirmDialog) {
		this.confirmListener = paramBatchDeleteConfirmListener;
		this.dialog = deleteConfirmDialog;
		this.progressDialog = new ProgressDialog(paramBatchDeleteConfirmListener.batchDeleteClickListener.activity.context);
	}

	/**
	 * Sends every selected targetId and returns the raw response.
	 */
	protected String deleteInBackground(Void... paramVarArgs) {
		return SixinManager.getInstance().fetchBuddyList(this.confirmListener.batchDeleteClickListener.activity.context, this.confirmListener.batchDeleteClickListener.activity.adapter.selectedIds.toArray());
	}

	protected void onDeleteResult(String paramString) {
		// Leaves batch mode and closes both dialogs before the finishing check, so this happens on
		// every outcome.
		this.confirmListener.batchDeleteClickListener.activity.exitBatchDeleteMode();
		this.dialog.dismiss();
		this.progressDialog.dismiss();
		if (!this.confirmListener.batchDeleteClickListener.activity.isFinishing()) {
			if (TextUtils.isEmpty(paramString)) {
				Toast.makeText(this.confirmListener.batchDeleteClickListener.activity.context, R.string.sixin_delete_error, 0).show();
			} else {
				try {
					String str = new JSONObject(paramString).getString("result");
					// Conversations are removed locally only when the result is "ok", compared
					// without case. Other results show no message.
					if (str.equalsIgnoreCase("ok")) {
						Iterator localIterator = this.confirmListener.batchDeleteClickListener.activity.adapter.selectedIds.iterator();
						while (localIterator.hasNext()) {
							String targetId = (String) localIterator.next();
							SixinManager.getInstance().removeConversation(targetId);
						}
						this.confirmListener.batchDeleteClickListener.activity.adapter.selectedIds.clear();
						this.confirmListener.batchDeleteClickListener.activity.updateConversationList();
						Toast.makeText(this.confirmListener.batchDeleteClickListener.activity.context, this.confirmListener.batchDeleteClickListener.activity.context.getString(R.string.sixin_delete_tips), 0).show();
					}
				} catch (JSONException localJSONException) {
					MyLog.error(localJSONException.getMessage());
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
	protected String doInBackground(Void... paramVarArgs) {
		return deleteInBackground(paramVarArgs);
	}

	@Override
	protected void onPostExecute(String paramString) {
		onDeleteResult(paramString);
	}
}
