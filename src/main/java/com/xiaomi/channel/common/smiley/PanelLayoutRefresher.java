package com.xiaomi.channel.common.smiley;

import android.widget.GridView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.StringResources;

class PanelLayoutRefresher implements Runnable {
	final SmileyDownloadCallback owner;

	PanelLayoutRefresher(SmileyDownloadCallback callback) {
		owner = callback;
	}

	/**
	 * Hides both the download prompt and progress panels and restores the full-height smiley
	 * content, then refreshes the grid so downloaded smileys appear. Does nothing once the dialog
	 * reference is gone.
	 */
	public void run() {
		if (owner.dialog == null) {
			return;
		}
		LinearLayout local1 = (LinearLayout) owner.dialog.findViewById(IdRes.download_prompt_panel);
		LinearLayout local2 = (LinearLayout) owner.dialog.findViewById(IdRes.download_progress_panel);
		((SmileyDialogGridAdapter) ((GridView) owner.dialog.findViewById(IdRes.smiley_grid)).getAdapter()).refresh();
		local1.setVisibility(8);
		local2.setVisibility(8);
		LinearLayout local = (LinearLayout) owner.dialog.findViewById(IdRes.smiley_content);
		LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) local.getLayoutParams();
		// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; every other value gets the
		// landscape height.
		if (owner.context.getResources().getConfiguration().orientation == 1) {
			localLayoutParams.height = ((int) owner.context.getResources().getDimension(StringResources.smiley_content_height_portrait));
		} else {
			localLayoutParams.height = ((int) owner.context.getResources().getDimension(StringResources.smiley_content_height_landscape));
		}
		local.setLayoutParams(localLayoutParams);
	}
}
