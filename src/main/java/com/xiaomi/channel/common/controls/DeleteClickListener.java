/*
 * Asks for confirmation before a preview background is deleted. The dialog's positive button hands
 * off to a DeleteConfirmListener bound to this listener. The cancel button has no listener, so it
 * only dismisses the dialog.
 */
package com.xiaomi.channel.common.controls;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.CommonStrings;

class DeleteClickListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	DeleteClickListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(CommonStrings.confirm_delete_background);
		builder.setPositiveButton(CommonStrings.ok, new DeleteConfirmListener(this));
		builder.setNegativeButton(CommonStrings.cancel, null);
		builder.show();
	}
}
