/*
 * Updates the background preview screen when a page is selected. It shows the set button for a
 * downloaded image that is not the current background. It disables the controls while that page's
 * image is still downloading or loading, and it hides the preview hint.
 */
package com.xiaomi.channel.common.controls;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.xiaomi.channel.common.IdRes;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {

	final PreviewBackgroundActivity activity;

	PreviewPageChangeListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float offsetInPage, int offsetInPx) {
	}

	@Override
	public void onPageSelected(int index) {
		// Work runs only when the reported index is still the pager's current item.
		if (index == activity.viewPager.getCurrentItem()) {
			// The button rule is the same as in BackgroundPagerAdapter.getItem, so both paths
			// agree on whether the button is visible.
			if (!activity.imageList.get(index).getLocalPath().equals(
					activity.bkgPath)
					&& activity.imageList.get(index).downloaded) {
				activity.setButton.setVisibility(View.VISIBLE);
			} else {
				activity.setButton.setVisibility(View.GONE);
			}
			if(activity.downloadingUrls.contains(activity.imageList.get(index).url) || activity.loadingPaths.contains(activity.imageList.get(index).getLocalPath())) {
				activity.setControlsEnabled(false);
			} else {
				activity.setControlsEnabled(true);
			}
			activity.findViewById(IdRes.preview_hint).setVisibility(View.GONE);
		}
	}
}
