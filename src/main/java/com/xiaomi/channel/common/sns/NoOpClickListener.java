/*
 * Click handler that ignores every click; the settings activity attaches it to its bind button.
 */
package com.xiaomi.channel.common.sns;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	final SnsSettingsActivity activity;

	NoOpClickListener(SnsSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
