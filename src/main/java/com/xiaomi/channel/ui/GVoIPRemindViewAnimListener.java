/*
 * Chains the reminder's animations. When the watched view animation ends, lineAnimation starts on
 * transImage2; start and repeat events are ignored.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

class GVoIPRemindViewAnimListener implements Animation.AnimationListener {
	final GVoIPRemindActivity activity;
	final Animation lineAnimation;

	GVoIPRemindViewAnimListener(GVoIPRemindActivity activity, Animation lineAnim) {
		this.activity = activity;
		this.lineAnimation = lineAnim;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.transImage2.startAnimation(lineAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
