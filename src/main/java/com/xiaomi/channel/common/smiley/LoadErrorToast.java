/*
 * Runnable that shows the smiley load-error toast using the callback's context, then sets the
 * callback's finished flag to true.
 */
package com.xiaomi.channel.common.smiley;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class LoadErrorToast implements Runnable {
	final SmileyDownloadCallback owner;

	LoadErrorToast(SmileyDownloadCallback callback) {
		owner = callback;
	}

	public void run() {
		Toast.makeText(owner.context, owner.context.getString(ResourceIds.smiley_load_error), Toast.LENGTH_SHORT).show();
		owner.finished = true;
	}
}
