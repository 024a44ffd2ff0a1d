/*
 * Runs the batch delete in three steps on the activity reached through DeleteConfirmListener and
 * DeleteClickListener. onPreExecute shows a start toast and disables batchDeleteButton.
 * doInBackground clears the attachment cache off the UI thread. onPostExecute ends the adapter's
 * reset and refreshes the selection state.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

class DeleteSmsTask extends AsyncTask<Void, Void, Boolean> {
	final DeleteConfirmListener parent;
	private Toast toast;
	DeleteSmsTask(final DeleteConfirmListener parent){
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		toast = Toast.makeText(
				parent.parent.activity, R.string.begin_to_batch_delete_sms, Toast.LENGTH_SHORT);
		toast.show();
		parent.parent.activity.batchDeleteButton.setEnabled(false);
		super.onPreExecute();
	}

	protected Boolean doInBackground(Void... params) {
		AttachmentUtils.clearCache();
		if (parent.parent.activity.messageAdapter.isAllSelected()) {
			return true;
		} else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The toast kept from onPreExecute is reused, so the result text replaces the start text
		// in the same toast.
		toast.setText(result.booleanValue() ? R.string.batch_delete_sms_msg_succeeded
				: R.string.batch_delete_sms_msg_failed);
		toast.show();
		parent.parent.activity.messageAdapter.endReset();
		parent.parent.activity.updateSelectionState();
		super.onPostExecute(result);
	}
}
