/*
 * Click handler that starts the emoji archive download. If external storage is missing, read-only
 * or low, it shows an alert dialog and stops. Otherwise it makes sure the parser's base directory
 * exists and removes any existing archive file at the target path. It then hands that file to
 * SmileyUtils.startDownload with a fresh SmileyDownloadCallback.
 */
package com.xiaomi.channel.common.smiley;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

class DownloadEmojiListener implements android.view.View.OnClickListener {
	final SmileyParser manager;
	final Context context;

	DownloadEmojiListener(SmileyParser parser, Context context) {
		manager = parser;
		this.context = context;
	}

	public void onClick(View v) {
		if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardReadOnly())
			new AlertDialog.Builder(context).setTitle(ResourceIds.smiley_download_title).setMessage(ResourceIds.smiley_storage_unavailable).setPositiveButton(ResourceIds.ok, null)
					.show();
		else if (CommonUtils.isStorageLow())
			new AlertDialog.Builder(context).setTitle(ResourceIds.smiley_download_title).setMessage(ResourceIds.smiley_download_blocked).setPositiveButton(ResourceIds.ok, null)
					.show();
		else {
			File baseFolder = new File(manager.baseDir);
			// Creates the folder when it is missing or when the path is not a directory, then
			// passes it to CommonUtils.prepareDirectory.
			if (!baseFolder.exists() || !baseFolder.isDirectory()) {
				baseFolder.mkdirs();
				CommonUtils.prepareDirectory(baseFolder);
			}

			// setup and start downloading
			File file = new File(manager.baseDir + "/emoji_h.zip");
			// Only a plain file is deleted, so the download writes to an empty target.
			if (file.exists() && !file.isDirectory()) {
				file.delete();
			}
			SmileyUtils.startDownload(null, "http://downloads.example/emoji/emoji_h.zip", file, context,
					new SmileyDownloadCallback(context, null, null, null));
		}
	}
}
