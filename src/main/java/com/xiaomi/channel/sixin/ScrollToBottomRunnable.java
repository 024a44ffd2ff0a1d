/*
 * Selects the last message row; the header count is added because list positions include headers.
 */
package com.xiaomi.channel.sixin;

class ScrollToBottomRunnable implements Runnable {
	final SixinComposeActivity activity;

	ScrollToBottomRunnable(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Example: 10 messages and 1 header select position 10.
		activity.listView.setSelection(activity.messages.size() - 1 + activity.listView.getHeaderViewsCount());
	}
}
