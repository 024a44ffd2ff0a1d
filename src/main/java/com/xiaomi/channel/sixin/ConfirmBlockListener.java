/*
 * Positive-button handler of the block dialog: starts a BlockUserTask with no parameters, keeping
 * a link back to the button listener.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

class ConfirmBlockListener implements DialogInterface.OnClickListener {
	final BlockClickListener parent;

	ConfirmBlockListener(BlockClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		(new BlockUserTask(this)).execute(new Void[0]);
	}
}
