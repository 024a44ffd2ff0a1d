/*
 * Adjusts the message list to the scroll state. Fast scroll is on whenever the list moves, and
 * each start of a touch drag asks the activity to load more messages. During a fling, image tasks
 * are cancelled and the scrolling flag is set.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.loopj.android.image.SmartImageView;

class MessageListScrollListener implements OnScrollListener {
	final MucComposeMessageActivity activity;
	MessageListScrollListener(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			activity.listView.setFastScrollEnabled(true);
		} else {
			activity.listView.setFastScrollEnabled(false);
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			activity.loadMoreMessages();
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			activity.scrolling = true;
			SmartImageView.cancelAllTasks();
		} else {
			// Idle and touch scroll both land here, clearing activity.scrolling and resuming
			// imageLoader.
			activity.scrolling = false;
			activity.imageLoader.resume();
		}
	}
}
