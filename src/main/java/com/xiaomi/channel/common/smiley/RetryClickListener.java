/*
 * Restarts loading the current category when tapped, but only if the network manager reports that
 * category's transfer as cancelled; it then shows a retry toast and calls loadAsync, and otherwise
 * ignores the tap.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class RetryClickListener implements View.OnClickListener {
	final DownloadStateUpdater updater;

	RetryClickListener(DownloadStateUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {
		if (AnimemojiManager.isGroupCancelled(updater.panel.getContext(), updater.panel.currentCategory)) {
			Toast.makeText(updater.panel.getContext(), ResourceIds.animemojiRetryDownload, Toast.LENGTH_SHORT).show();
			updater.panel.loadAsync(updater.panel.currentCategory);
		}
	}
}
