/*
 * Refreshes a HorizontalPagingControl's pager adapter and, when enabled, its indicators; it does
 * nothing while no adapter is set.
 */
package com.xiaomi.channel.common.controls;

class PagingUpdateRunnable implements Runnable {

	final HorizontalPagingControl control;

	PagingUpdateRunnable(HorizontalPagingControl control) {
		this.control = control;
	}

	@Override
	public void run() {
		if (control.pagerAdapter != null) {
			control.pagerAdapter.notifyDataSetChanged();
			if (control.indicatorEnabled) {
				control.updateIndicators();
			}
		}
	}
}
