/*
 * Tracks flinging of the nearby list in the activity's refreshing flag, which the adapter reads to
 * decide whether to hand avatar loads to the activity's image loader.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class ShakeHandsListScrollListener
			implements android.widget.AbsListView.OnScrollListener
	{
		final ShakeHandsListActivity activity;

		ShakeHandsListScrollListener(ShakeHandsListActivity parotActivity)
		{
			super();
			this.activity = parotActivity;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// SCROLL_STATE_FLING
			if (scrollState == 2)
			{
				this.activity.refreshing = true;
				return;
			}

			// Idle and touch scrolling both count as not flinging, so either one clears the flag
			// and resumes the loader.
			this.activity.refreshing = false;
			this.activity.imageLoader.resume();
		}
	}
