/*
 * Handles the close button: deletes the preview screen's unselected files and then finishes the
 * activity without setting a result.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	CloseClickListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteUnselectedFiles();
		activity.finish();
	}
}
