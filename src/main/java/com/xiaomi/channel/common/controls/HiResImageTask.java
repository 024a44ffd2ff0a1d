/*
 * Loads the high-resolution image for one HD avatar item in the background and shows it on the
 * main thread. When the item has a thumbnail, the cached file is tried first. If that fails, or
 * there is no thumbnail, the image is downloaded into a temp file, renamed into place and decoded.
 * onPostExecute shows the bitmap, sets loaded and refreshes the save button.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.xiaomi.channel.common.controls.ImageViewer.BitmapMeta;
import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;

class HiResImageTask extends AsyncTask<Void, Void, Bitmap> {

	final File file;

	final File tempFile;

	final String url;

	final HDAvatarViewActivity.HDAvatarDataItem item;

	HiResImageTask(HDAvatarViewActivity.HDAvatarDataItem element, File file, File tempFile, String url) {
		super();
		this.item = element;
		this.file = file;
		this.tempFile = tempFile;
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			// A directory at the cache path is removed so that the path can hold the image file.
			if (file.exists() && file.isDirectory()) {
				file.delete();
			}
			Bitmap result;

			if (item.hasThumbnail()) {
				// The cached decode is capped at 720 by 720. A null result means the file could
				// not be decoded, so it is deleted and the download below can run.
				result = CommonUtils.decodeScaledBitmap(file.getAbsolutePath(),
						720, 720, false);
				if (result != null) {
					// The bitmap is enlarged only when both sides are smaller than the screen. On
					// a 1080 by 1920 screen, a 720 by 720 bitmap becomes 1080 by 1080.
					if (result.getWidth() < item.activity.metrics.widthPixels
							&& result.getHeight() < item.activity.metrics.heightPixels) {
						try {
							Bitmap conv = Bitmap.createScaledBitmap(
									result, item.activity.metrics.widthPixels,
									item.activity.metrics.widthPixels, true);
							// The scaled copy replaces the original only if it exists and is not
							// recycled. An OutOfMemoryError keeps the unscaled bitmap.
							if (conv != null && !conv.isRecycled()) {
								result = conv;
							}
						} catch (OutOfMemoryError e) {
							MyLog.error("OOM in requestHiResImage ", e);
						}
					}
					return result;
				} else {
					file.delete();
				}
			}

			// The download runs only when neither the final file nor the temp file exists.
			// Otherwise the task falls through and returns null.
			if (!file.exists() && !tempFile.exists()) {
				CommonUtils.createParentDirs(tempFile.getAbsolutePath());
				tempFile.createNewFile();
				boolean downloadSuccess = HttpRequestHelper.downloadFileWithStrategy(
						item.activity.getApplicationContext(), null, url, tempFile, null, false,
						false, FallbackMode.USE_FALLBACK);
				if (!downloadSuccess) {
					// Deleting the temp file lets a later attempt pass the existence check above.
					tempFile.delete();
				} else {
					tempFile.renameTo(file);
					// After a download, the decode is capped by the screen size instead of 720.
					result = CommonUtils.decodeScaledBitmap(file.getAbsolutePath(),
							item.activity.metrics.widthPixels, item.activity.metrics.heightPixels);
					if (result != null) {
						if (result.getWidth() < item.activity.metrics.widthPixels
								&& result.getHeight() < item.activity.metrics.heightPixels) {
							try {
								result = Bitmap.createScaledBitmap(result,
										item.activity.metrics.widthPixels, item.activity.metrics.widthPixels,
										true);
							} catch (OutOfMemoryError e) {
								MyLog.error("OOM in requestHiResImage ", e);
							}
						}
						return result;
					} else {
						// A download that cannot be decoded is deleted, leaving neither file, so
						// the next request downloads again.
						file.delete();
					}
				}
			}
		} catch (IOException e) {
			// IO failures, such as creating the temp file, end in a null result.
			MyLog.error("HDAvatarViewActivity Can't download hi-res avatar.", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The view may be absent. loaded and the save button are updated in any case, and a null
		// result leaves loaded false.
		if (item.view != null) {
			if (result != null) {
				item.view.setMeta(new BitmapMeta(result), null);
				item.view.setPreview(new BitmapDrawable(item.activity.getResources(), result));
			}
		}
		item.loaded = result != null;
		item.activity.updateSaveButton();
	}
}
