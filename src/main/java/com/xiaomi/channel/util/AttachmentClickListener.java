/*
 * Click handler that opens one image attachment in ImageViewAndDownloadActivity, or shows a wait
 * toast while that attachment is still downloading. An attachment with a non-empty title opens
 * from the file at that title. Otherwise the clicked view's tag supplies the file path, the
 * attachment id is passed for download, and the attachment is cached before the viewer starts.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.ImageViewAndDownloadActivity;
import com.xiaomi.channel_mface.R;

import java.io.File;

final class AttachmentClickListener implements View.OnClickListener {

	final Context context;
	final Attachment attachment;

	AttachmentClickListener(Attachment attachment, Context context) {
		this.attachment = attachment;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (AttachmentUtils.isDownloading(attachment.attachmentId)) {
			Toast.makeText(context, R.string.wait_for_downloading, Toast.LENGTH_SHORT).show();
		} else {
			final String tag = (String) v.getTag();
			// Quick repeated taps are dropped, so only one viewer starts.
			if (attachment == null || CommonUtils.isFastDoubleClick()) {
				return;
			} else {
				// The context must be an Activity, since the viewer is started through an Activity
				// cast.
				final Intent intent = new Intent(context, ImageViewAndDownloadActivity.class);
				if (!TextUtils.isEmpty(attachment.title)) {
					intent.setDataAndType(Uri.fromFile(new File(attachment.title)), attachment.url);
				} else {
					intent.setDataAndType(Uri.fromFile(new File(tag)), attachment.url);
					intent.putExtra("ext_download_attachment_id", attachment.attachmentId);
					AttachmentUtils.cacheAttachment(attachment);
				}
				// The ext_doodle extra is false on both paths.
				intent.putExtra("ext_doodle", false);
				((Activity) context).startActivity(intent);
			}
		}
	}
}
