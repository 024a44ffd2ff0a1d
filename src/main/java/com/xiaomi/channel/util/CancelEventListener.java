/*
 * Dialog button handler that fires the optional event with no arguments and then cancels the
 * dialog.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

import com.xiaomi.channel.ui.bigGroup.IEvent;

final class CancelEventListener implements DialogInterface.OnClickListener {

	final IEvent event;

	CancelEventListener(IEvent event) {
		this.event = event;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null event only cancels.
		if (this.event != null) {
			this.event.handleEvent(new Void[] {});
		}
		dialog.cancel();
	}
}
