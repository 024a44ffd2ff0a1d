/*
 * Click listener that closes the compose screen by finishing its activity.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
	final SinaComposeActivity activity;

	FinishClickListener(SinaComposeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
