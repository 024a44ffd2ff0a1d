/*
 * Downloads one Sina attachment thumbnail in the background for a message list item.
 * doInBackground marks progress 0, builds the URL through SinaSixinManager and downloads to
 * params[0]; on success it stores that path for the attachment. onPostExecute, on the UI thread,
 * removes the progress record and tells the item's listener how the download ended. The task must
 * be started with the destination path as its first argument.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;

/**
 * Downloads an attachment's thumbnail to the path given as params[0] and records that path on
 * success.
 */
class SinaAttachmentThumbnailDownloadTask extends AsyncTask<String, Void, String> {
    final Attachment attachment;
    final SinaSixinMessageListItem item;

    SinaAttachmentThumbnailDownloadTask(SinaSixinMessageListItem item, Attachment attachment) {
        this.item = item;
        this.attachment = attachment;
    }

    @Override
    protected String doInBackground(String... params) {
        String destPath = null;
        // Passed to the download helper as an empty type.
        String type = "";
        // Progress starts at 0 before the request and its record is removed in onPostExecute,
        // whatever the outcome.
        AttachmentUtils.saveProgress(item.context, attachment.thumbnail, 0L);
        SinaSixinManager mgr = SinaSixinManager.getInstance(item.context);
        // The URL is built from the thumbnail key, the same key that progress is saved and deleted
        // under.
        String imgUrl = mgr.buildAttachmentUrl(attachment.thumbnail, item.context);
        // No fallback host is used; a false return leaves destPath null.
        boolean ret = HttpRequestHelper.downloadFileWithStrategy(item.context, type, imgUrl, new File(
                        params[0]), null, false, false, FallbackMode.NOT_USE_FALLBACK);
        if (ret) {
            // The database is updated before returning, so a later rebind finds the local file.
            WifiMessage$Sms.updateLocalPath(attachment.attachmentId, params[0], item.context);
            destPath = params[0];
        }
        return destPath;
    }

    @Override
    protected void onPostExecute(String path) {
        AttachmentUtils.deleteProgress(item.context, attachment.thumbnail);
        // Null or empty path means failure and goes to onComplete; success goes to onMessage with
        // the path.
        if (TextUtils.isEmpty(path)) {
            item.listener.onComplete();
        } else {
            item.listener.onMessage(path);
        }
    }
}
