/*
 * Asks for confirmation before deleting the selected conversations. The positive button hands the
 * work to DeleteConfirmListener, which reaches the activity through this listener; the negative
 * button has no listener and only closes the dialog.
 */
package com.xiaomi.channel.ppl;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class DeleteClickListener implements View.OnClickListener {
    final PPLConversationActivity activity;
	
    DeleteClickListener( PPLConversationActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
		.setMessage(activity.getString(R.string.ppl_conversation_delete_warn))
		.setPositiveButton(activity.getString(R.string.ppl_ok), new DeleteConfirmListener(this))
		.setNegativeButton(activity.getString(R.string.ppl_cancel), null)
		.create().show();
	}
}
