/*
 * Runnable that tells the activity's message adapter its data changed; unlike MessageObserver, it
 * does not check the adapter for null.
 */
package com.xiaomi.channel.ui.bigGroup;

class NotifyDataRunnable implements Runnable {
	final MucComposeMessageActivity activity;
	NotifyDataRunnable(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.messageAdapter.notifyDataSetChanged();
	}
}
