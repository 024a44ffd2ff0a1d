/*
 * Confirms the background on the current preview page. It records a statistic, marks the image as
 * downloaded and stores its local path under a preference key chosen by sizeType. It then removes
 * the unselected files and finishes with RESULT_OK.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.view.View;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

class ConfirmBackgroundListener implements View.OnClickListener {

	final PreviewBackgroundActivity activity;

	ConfirmBackgroundListener(PreviewBackgroundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StatisticUtils.recordStatistic(activity,
				2336);
		activity.imageList.get(activity.viewPager.getCurrentItem()).downloaded = true;
		// A sizeType of 2 writes the wh key; any other value writes the ww key.
		if (activity.sizeType == 2) {
			PreferenceUtils.putString2(activity,
					"pref_current_wh_background_path",
					activity.imageList.get(activity.viewPager.getCurrentItem()).getLocalPath());
		} else {
			PreferenceUtils.putString2(activity,
					"pref_current_ww_background_path",
					activity.imageList.get(activity.viewPager.getCurrentItem()).getLocalPath());
		}
		activity.deleteUnselectedFiles();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
