/*
 * Runnable that works on the owning callback's dialog. It refreshes the smiley grid adapter and
 * hides both the download prompt and the progress panels. It then restores the content panel to
 * its full height for the current orientation.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.StringResources;

class PanelLayoutRefresher implements Runnable {
	final SmileyDownloadCallback owner;

	PanelLayoutRefresher(SmileyDownloadCallback callback) {
		owner = callback;
	}

	public void run() {
		// No dialog is attached to the callback, so there is no layout to update.
		if (owner.dialog == null) {
			return;
		}
		LinearLayout promptPanel = (LinearLayout) owner.dialog.findViewById(IdRes.download_prompt_panel);
		LinearLayout progressPanel = (LinearLayout) owner.dialog.findViewById(IdRes.download_progress_panel);
		((SmileyDialogGridAdapter) ((GridView) owner.dialog.findViewById(IdRes.smiley_grid)).getAdapter()).refresh();
		promptPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.GONE);
		LinearLayout contentPanel = (LinearLayout) owner.dialog.findViewById(IdRes.smiley_content);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
		// Orientation 1 is Configuration.ORIENTATION_PORTRAIT; any other value, including
		// undefined, takes the landscape height.
		if (owner.context.getResources().getConfiguration().orientation == 1) {
			layoutParams.height = ((int) owner.context.getResources().getDimension(StringResources.smiley_content_height_portrait));
		} else {
			layoutParams.height = ((int) owner.context.getResources().getDimension(StringResources.smiley_content_height_landscape));
		}
		contentPanel.setLayoutParams(layoutParams);
	}
}
