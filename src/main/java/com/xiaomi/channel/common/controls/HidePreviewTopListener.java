/*
 * Hides the preview's top toggle button the same way: any running animation is cleared, the hide
 * animation starts, the button goes GONE and switchMode runs.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class HidePreviewTopListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	HidePreviewTopListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.topToggleButton.clearAnimation();
		activity.topToggleButton.startAnimation(activity.hideAnimation);
		activity.topToggleButton.setVisibility(View.GONE);
		activity.switchMode();
	}
}
