/*
 * Like button of the wall detail screen. It records a statistics event, then runs a WallLikeTask,
 * which reaches the activity through this listener.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class WallLikeClickListener implements View.OnClickListener {

    final WallDetailActivity activity;

    WallLikeClickListener(WallDetailActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		  MiliaoStatistic.recordEvent(this.activity, 2019);
          new WallLikeTask(this).execute();
	}
	
}
