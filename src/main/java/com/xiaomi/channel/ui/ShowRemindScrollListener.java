/*
 * Tracks flinging of the reminder list in the activity's stopped flag and resumes the activity's
 * image loader once flinging ends.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class ShowRemindScrollListener
			implements android.widget.AbsListView.OnScrollListener
	{
		final ShowRemindActivity activity;

		ShowRemindScrollListener(ShowRemindActivity showremindActivity)
		{
			super();
			this.activity = showremindActivity;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == SCROLL_STATE_FLING)
			{
				this.activity.stopped = true;
				return;
			}

			// Idle and touch scrolling both count as not flinging, so either one clears the flag
			// and resumes the loader.
			this.activity.stopped = false;
			this.activity.imageLoader.resume();
		}
	}
