/*
 * Hides the preview's bottom panel: clearAnimation drops any running animation so the hide
 * animation starts fresh, then the panel is set to GONE and the mode is switched.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class HidePreviewBottomListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	HidePreviewBottomListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bottomPanel.clearAnimation();
		activity.bottomPanel.startAnimation(activity.hideAnimation);
		activity.bottomPanel.setVisibility(View.GONE);
		activity.switchMode();
	}
}
