/*
 * Holds the avatar activity and finishes it on a click of whatever view this listener is set on.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

/**
 * Closes the avatar view activity on click.
 */
class HDAvatarCloseActivityClickListener implements View.OnClickListener {
	final HDAvatarViewActivity activity;

	HDAvatarCloseActivityClickListener(HDAvatarViewActivity paramHDAvatarViewActivity) {
		this.activity = paramHDAvatarViewActivity;
	}

	@Override
	public void onClick(View paramView) {
		this.activity.finish();
	}
}
