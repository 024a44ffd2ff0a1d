package com.xiaomi.channel.ui;

import android.widget.AbsListView;

/**
 * Tracks flings on the remind list so image loading can pause.
 */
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
		public void onScroll(AbsListView absListView, int i, int i2, int i3)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i)
		{
			// SCROLL_STATE_FLING
			if (i == 2)
			{
				this.activity.stopped = true;
				return;
			}

			// Any non-fling state clears the flag and resumes the image loader.
			this.activity.stopped = false;
			this.activity.imageLoader.resume();
		}
	}
