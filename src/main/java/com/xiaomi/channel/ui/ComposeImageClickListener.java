/*
 * On click, opens the floating input dialog and hides the inline input and button panels.
 * ComposeImageFloatInputListener.onCancel shows them again.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ComposeImageClickListener implements View.OnClickListener {
	final ComposeImageActivity activity;
	
	ComposeImageClickListener(ComposeImageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showInputDialog();
        activity.inputPanel.setVisibility(View.GONE);
        activity.buttonPanel.setVisibility(View.GONE);
	}
}
