/*
 * Keeps the HD avatar screen in step with its selection widget: each newly selected position
 * becomes the activity's current index, and then the title and the save button are refreshed.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.AdapterView;

class AvatarSelectListener implements AdapterView.OnItemSelectedListener {

	final HDAvatarViewActivity activity;

	AvatarSelectListener(HDAvatarViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.currentIndex = position;
		activity.updateTitle();
		activity.updateSaveButton();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
