/*
 * Runnable that moves the message list to its end by selecting position getCount(), which is one
 * past the last item's index.
 */
package com.xiaomi.channel.ui.bigGroup;

class ScrollToEndRunnable implements Runnable {
	final MucComposeMessageActivity activity;
	ScrollToEndRunnable(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.listView.setSelection(activity.messageAdapter.getCount());
	}
}
