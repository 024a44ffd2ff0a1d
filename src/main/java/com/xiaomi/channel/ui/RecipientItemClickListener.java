package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel_mface.R;

/**
 * Single-select click. It returns the recipient at once, or first asks for confirmation when
 * showConfirmDialog is set.
 */
class RecipientItemClickListener implements View.OnClickListener {
	final RecipientsSelectAdapter adapter;
	final String recipient;
	final SectionedRecipientViewHolder holder;

	RecipientItemClickListener(RecipientsSelectAdapter paramAdapter, String paramString,
			SectionedRecipientViewHolder paramRecipientViewHolder2) {
		this.adapter = paramAdapter;
		this.recipient = paramString;
		this.holder = paramRecipientViewHolder2;
	}

	public void onClick(View paramView) {
		if (this.adapter.activity.mIsShowConfirm) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					this.adapter.activity);
			localBuilder
					.setMessage(this.adapter.activity.mConfirmDialogText)
					.setPositiveButton(R.string.confirm,
							new ConfirmSelectionListener(this))
					.setNegativeButton(R.string.cancel,
							new UncheckOnCancelListener(this));
			localBuilder.show();
		} else {
			Intent localIntent = new Intent();
			// The result extra is always a one-element array, so callers read the same key as in
			// multi-select.
			localIntent.putExtra("ext_sel_recips", new String[] { this.recipient });
			this.adapter.activity.setResult(-1, localIntent);
			this.adapter.activity.finish();
		}
	}
}
