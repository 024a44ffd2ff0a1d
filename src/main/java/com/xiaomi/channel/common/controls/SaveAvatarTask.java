/*
 * Saves the current HD avatar in the background and shows a toast with the outcome. The photo name
 * is derived from the item's url, and its hash plus .jpg becomes the saved file name. saveToSdcard
 * receives the photo path for that name along with the new file name.
 */
package com.xiaomi.channel.common.controls;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonStrings;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.io.File;

class SaveAvatarTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
	 * success toast shows the name that was just saved.
	 */
	String fileName;

	final SaveAvatarListener outer;

	SaveAvatarTask(SaveAvatarListener outer) {
		this.outer = outer;
	}

	protected Boolean doInBackground(Void... params) {
		String rawFileName = PhotoNameUtil.getPhotoName(outer.activity.items[outer.activity.currentIndex].url);
		fileName = CommonUtils.hash(rawFileName) + ".jpg";

		return outer.activity.saveToSdcard(PhotoNameUtil.getPhotoPath(rawFileName),
				fileName);
	}

	protected void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(
					outer.activity,
					outer.activity.getString(CommonStrings.image_saved_to, HDAvatarViewActivity.SAVE_DIR + File.separator
							+ fileName), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(outer.activity, CommonStrings.save_image_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
