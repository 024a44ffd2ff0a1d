/*
 * Receives animation callbacks for SixinComposeActivity. Only onAnimationEnd reads any state,
 * namely the visibility of the activity's animatedView.
 */
package com.xiaomi.channel.sixin;

import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
	final SixinComposeActivity activity;
	VisibilityAnimationListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(this.activity.animatedView.getVisibility() == 0) {
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
