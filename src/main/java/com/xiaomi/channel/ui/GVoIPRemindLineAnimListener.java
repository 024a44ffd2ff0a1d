/*
 * When the watched animation ends, the reminder's miImage switches to the voip_line_mi_002
 * drawable and viewAnimation starts on it. Start and repeat events are ignored.
 */
package com.xiaomi.channel.ui;

import android.view.animation.Animation;

import com.xiaomi.channel_mface.R;

class GVoIPRemindLineAnimListener implements Animation.AnimationListener {
	final GVoIPRemindActivity activity;
	final Animation viewAnimation;

	GVoIPRemindLineAnimListener(GVoIPRemindActivity activity, Animation viewAnim) {
		this.activity = activity;
		this.viewAnimation = viewAnim;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.miImage.setImageResource(R.drawable.voip_line_mi_002);
		activity.miImage.startAnimation(viewAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
