/*
 * Selects the list position equal to the adapter's item count.
 */
package com.xiaomi.channel.sixin;

class ScrollToEndRunnable implements Runnable {
	final SixinComposeActivity activity;

	ScrollToEndRunnable(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setSelection(activity.adapter.getCount());
	}
}
