/*
 * Dialog button listener with an empty body, so pressing the button only dismisses the
 * AlertDialog.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

class NoopClickListener implements
		DialogInterface.OnClickListener {

	final PPLComposeActivity activity;

	NoopClickListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
