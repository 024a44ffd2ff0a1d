/*
 * Back button of the wall detail screen. The result intent is set before finishing so that the
 * caller receives it.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class WallDetailBackClickListener implements View.OnClickListener {

	final WallDetailActivity activity;
	
	WallDetailBackClickListener(WallDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResultIntent();
        activity.finish();
	}
}
