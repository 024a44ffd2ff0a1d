/*
 * Clears the tapped row's checkbox when the confirmation dialog's cancel button is pressed, so the
 * row no longer looks selected.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class UncheckOnCancelListener implements DialogInterface.OnClickListener {
	final RecipientItemClickListener parent;

	UncheckOnCancelListener(RecipientItemClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.parent.holder.checkBox.setChecked(false);
	}
}
