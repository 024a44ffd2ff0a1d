/*
 * Handles a click on a recipient row in single-pick mode. If the activity asks for confirmation, a
 * dialog appears: confirm returns the recipient through ConfirmSelectionListener, and cancel
 * clears the row's checkbox through UncheckOnCancelListener. Otherwise the recipient is returned
 * at once and the activity finishes.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel_mface.R;

class RecipientItemClickListener implements View.OnClickListener {
	final RecipientsSelectAdapter adapter;
	final String recipient;
	/**
	 * Kept so the cancel listener can reach this row's checkbox.
	 */
	final SectionedRecipientViewHolder holder;

	RecipientItemClickListener(RecipientsSelectAdapter adapter, String recipient,
			SectionedRecipientViewHolder holder) {
		this.adapter = adapter;
		this.recipient = recipient;
		this.holder = holder;
	}

	public void onClick(View v) {
		if (this.adapter.activity.mIsShowConfirm) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.adapter.activity);
			builder
					.setMessage(this.adapter.activity.mConfirmDialogText)
					.setPositiveButton(R.string.confirm,
							new ConfirmSelectionListener(this))
					.setNegativeButton(R.string.cancel,
							new UncheckOnCancelListener(this));
			builder.show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("ext_sel_recips", new String[] { this.recipient });
			// -1 is Activity.RESULT_OK. The extra has the same shape ConfirmSelectionListener
			// builds: a one-element String array.
			this.adapter.activity.setResult(-1, intent);
			this.adapter.activity.finish();
		}
	}
}
