/*
 * Supplies one PreviewFragment for each page of the background preview pager, with a page count
 * fixed at construction. While building the page that is currently shown, it also sets whether the
 * set-as-background button is visible. A destroyed page releases its image before the state
 * adapter removes it.
 */
package com.xiaomi.channel.common.controls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class BackgroundPagerAdapter extends FragmentStatePagerAdapter {

	private final int pageCount;

	final PreviewBackgroundActivity activity;

	public BackgroundPagerAdapter(PreviewBackgroundActivity activity, FragmentManager fm, int pageCount) {
		super(fm);
		this.activity = activity;
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int index) {
		// Neighbouring pages are also built here, so only the page that is shown drives the
		// button. The button appears when the image is downloaded and its path differs from the
		// current background path.
		if (index == activity.viewPager.getCurrentItem()) {
			if (!activity.imageList.get(index).getLocalPath().equals(
					activity.bkgPath)
					&& activity.imageList.get(index).downloaded) {
				activity.setButton.setVisibility(View.VISIBLE);
			} else {
				activity.setButton.setVisibility(View.GONE);
			}
		}
		return new PreviewFragment(index, activity);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((PreviewFragment) object).releaseImage();
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}
}
