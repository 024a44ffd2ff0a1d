/*
 * Animation listener for the compose screen whose callbacks do nothing; onAnimationEnd only checks
 * whether the record panel is visible and takes no action either way.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.view.animation.Animation;

class ComposeAnimationListener implements Animation.AnimationListener {
	final PPLComposeActivity activity;

	ComposeAnimationListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.recordPanel.getVisibility() == View.VISIBLE) {
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
