/*
 * Enters preview mode for the background on the current page. It records a statistic and calls
 * switchMode. For sizeType 2 it shows the wh overlay on the top toggle button. For other size
 * types it draws the chosen background under the ww overlay and shows the bottom panel with the
 * show animation.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.utils.StatisticUtils;

class ShowPreviewClickListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	ShowPreviewClickListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StatisticUtils.recordStatistic(activity,
				2335);
		activity.switchMode();
		if (activity.sizeType == 2) {
			// The overlay resource is decoded with the screen's pixel count as the second
			// argument; a 1080 by 1920 screen passes 2073600.
			activity.topToggleButton.setImageBitmap(ImageLoader
					.decodeResource(DrawableResources.background_preview_wh,
							activity.displayMetrics.widthPixels * activity.displayMetrics.heightPixels,
							activity));
			activity.topToggleButton.clearAnimation();
			activity.topToggleButton.startAnimation(activity.showAnimation);
			activity.topToggleButton.setVisibility(View.VISIBLE);
		} else {
			// Only this branch loads the selected background itself, passing sizeType along to
			// loadBackgroundBitmap.
			activity.previewImage.setImageBitmap(BackgroundSelectActivity
					.loadBackgroundBitmap(activity.imageList.get(activity.viewPager.getCurrentItem()).getLocalPath(),
							activity, activity.sizeType));
			activity.previewOverlay.setImageBitmap(ImageLoader.decodeResource(
					DrawableResources.background_preview_ww, activity.displayMetrics.widthPixels * activity.displayMetrics.heightPixels,
					activity));
			activity.bottomPanel.clearAnimation();
			activity.bottomPanel.startAnimation(activity.showAnimation);
			activity.bottomPanel.setVisibility(View.VISIBLE);
		}
	}
}
