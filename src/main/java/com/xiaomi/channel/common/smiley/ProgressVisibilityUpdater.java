/*
 * Hides one group's progress bar. Groups 16, 9 and 17 map to the first, second and third bars, as
 * in GroupDownloadListener, and other groups change nothing. INVISIBLE keeps the bar's layout
 * space.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

class ProgressVisibilityUpdater implements Runnable {
	final GroupDownloadListener owner;
	final int group;

	ProgressVisibilityUpdater(GroupDownloadListener owner, int group) {
		this.owner = owner;
		this.group = group;
	}

	@Override
	public void run() {
		switch (group) {
		case 16:
			owner.panel.firstProgress.setVisibility(View.INVISIBLE);
			break;
		case 9:
			owner.panel.secondProgress.setVisibility(View.INVISIBLE);
			break;
		case 17:
			owner.panel.thirdProgress.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
