/*
 * Swaps the reminder's two transition images around one animation. When it starts, transImage is
 * hidden, transImage2 is shown and miImage gets the voip_line_mi_001 drawable. When it ends, the
 * images swap back and viewAnimation starts on transImage.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.view.animation.Animation;

import com.xiaomi.channel_mface.R;

class GVoIPRemindAlternateAnimListener implements Animation.AnimationListener {
	final GVoIPRemindActivity activity;
	final Animation viewAnimation;

	GVoIPRemindAlternateAnimListener(GVoIPRemindActivity activity, Animation viewAnim) {
		this.activity = activity;
		this.viewAnimation = viewAnim;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.transImage2.setVisibility(View.INVISIBLE);
		activity.transImage.setVisibility(View.VISIBLE);
		activity.transImage.startAnimation(viewAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.transImage.setVisibility(View.INVISIBLE);
		activity.transImage2.setVisibility(View.VISIBLE);
		activity.miImage.setImageResource(R.drawable.voip_line_mi_001);
	}
}
