/*
 * Asks the user to confirm unbinding, with the network's name in the message; only the positive
 * button goes on, via UnbindConfirmListener, and cancel just closes the dialog.
 */
package com.xiaomi.channel.common.sns;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class UnbindClickListener implements View.OnClickListener {
	final SnsSettingsActivity activity;

	UnbindClickListener(SnsSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		String message = activity.getString(ResourceIds.unbind_confirm, this.activity.snsName);
		builder.setMessage(message);
		builder.setPositiveButton(ResourceIds.unbind, new UnbindConfirmListener(this));
		builder.setNegativeButton(ResourceIds.cancel, null);
		builder.show();
	}
}
