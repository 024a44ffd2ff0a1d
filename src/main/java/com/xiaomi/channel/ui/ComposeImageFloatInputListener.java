/*
 * Completes the flow opened by ComposeImageClickListener. Cancelling the float dialog copies its
 * text back into the preview editor and shows the panels again. Confirming returns the text as the
 * result.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.controls.FloatInputDialog.OnFloatActionListener;

class ComposeImageFloatInputListener implements OnFloatActionListener {
	final ComposeImageActivity activity;
	
	ComposeImageFloatInputListener(ComposeImageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onCancel(CharSequence input) {
        activity.previewEditor.setText(input);
        activity.inputPanel.setVisibility(View.VISIBLE);
        activity.buttonPanel.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onConfirm(CharSequence input, int itemClicked) {
        // itemClicked is ignored, and only the text is returned.
        activity.returnResult(input);
	}
}
