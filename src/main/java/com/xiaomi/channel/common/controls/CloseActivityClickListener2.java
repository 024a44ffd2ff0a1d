package com.xiaomi.channel.common.controls;

import android.view.View;

/**
 * Closes the avatar view activity on click.
 */
class CloseActivityClickListener2 implements View.OnClickListener {
	final HDAvatarViewActivity activity;

	CloseActivityClickListener2(HDAvatarViewActivity paramHDAvatarViewActivity) {
		this.activity = paramHDAvatarViewActivity;
	}

	@Override
	public void onClick(View paramView) {
		this.activity.finish();
	}
}
