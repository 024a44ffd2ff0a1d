/*
 * Asks for confirmation before a batch delete. Each click builds a fresh AlertDialog whose OK
 * button hands off to DeleteConfirmListener, which starts DeleteSmsTask. Cancel has a null
 * listener, so it only closes the dialog.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class DeleteClickListener implements android.view.View.OnClickListener {
	final MucComposeMessageActivity activity;

	DeleteClickListener(final MucComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder dlgBuild = new AlertDialog.Builder(activity);
		dlgBuild.setMessage(R.string.batch_delete_sms_msg_alert);
		dlgBuild.setPositiveButton(R.string.ok_button, new DeleteConfirmListener(this));
		dlgBuild.setNegativeButton(R.string.cancel, null);
		dlgBuild.show();
	}
}
