/*
 * Handles the save button on the HD avatar screen. It starts a SaveAvatarTask when the current
 * item has a thumbnail; otherwise it shows an image-not-loaded toast and saves nothing.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonStrings;

class SaveAvatarListener implements View.OnClickListener {
	
	final HDAvatarViewActivity activity;
	
	SaveAvatarListener(HDAvatarViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.items[activity.currentIndex].hasThumbnail()) {
			new SaveAvatarTask(this).execute();
		} else {
			Toast.makeText(activity, CommonStrings.image_not_loaded, Toast.LENGTH_SHORT).show();
		}
	}
}
