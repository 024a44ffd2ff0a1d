/*
 * Reacts to page selection in a HorizontalPagingControl. It redraws the indicators when they are
 * enabled, then passes the position to the control's own page-select listener if one is set.
 * Scroll events are ignored.
 */
package com.xiaomi.channel.common.controls;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final HorizontalPagingControl control;

	PageChangeListener(HorizontalPagingControl control) {
		this.control = control;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		if (control.indicatorEnabled) {
			control.updateIndicators();
		}
		if (control.pageSelectListener != null) {
			control.pageSelectListener.onPageSelected(position);
		}
	}
}
