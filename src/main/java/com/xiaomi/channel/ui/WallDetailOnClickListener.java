/*
 * Records a statistic for the tap and passes the activity's current wallItem to its forwardItem
 * method.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class WallDetailOnClickListener implements View.OnClickListener {
	final WallDetailActivity activity;

	WallDetailOnClickListener(WallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordAction(this.activity, 2017);
		this.activity.forwardItem(this.activity.wallItem);
	}
}
