/*
 * Moves a downloaded file from its temp location to its final path and reports each transfer stage
 * to the AutoDownloadTask's callback. Start and completion events delete the temp file only when
 * it is empty, so a partly written file survives them. Whether an image goes to the thumbnail path
 * depends on the attachment having no realLink. onMessage stores the final path on the attachment
 * and through WifiMessage$Sms before telling the callback.
 */
package com.xiaomi.channel.util;

import android.text.TextUtils;

import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;

class FileDownloadCallback implements TransferListener {

    final AutoDownloadTask task;
    final File tempFile;
    final File destDir;

    FileDownloadCallback(AutoDownloadTask task, File temp, File destDir) {
        this.task = task;
        this.tempFile = temp;
        this.destDir = destDir;
    }

    @Override
    public void onComplete() {
        // A non-empty temp file is kept; only a zero-length one is removed.
        if (tempFile.length() == 0) {
            tempFile.delete();
        }
        if (task.callback != null)
            task.callback.onComplete();
    }

    @Override
    public void onMessage(String content) {
        final String path;
        // image msg
        if (MediaTypeChecker.isImage(MediaTypes.getMediaType(task.attachment.url)) && TextUtils.isEmpty(task.attachment.realLink)) {
            path = AttachmentUtils.getThumbnailPath(CommonUtils.hash(task.resourceId));
        } else {
            String ext = AttachmentUtils.getFileExtension(task.attachment.url);
            // The last dot-suffix of location overrides the URL extension. For example, "x.tar.gz"
            // gives ".gz".
            int p = task.attachment.location.lastIndexOf(".");
            if (p >= 0) {
                ext = task.attachment.location.substring(p);
            }
            String fileName = CommonUtils.hash(task.attachment.thumbnail) + ext;
            path = CommonUtils.buildFilePath(destDir, fileName);
        }
        File destFile = new File(path);
        // If renameTo fails, no path is stored, the media scanner is not asked and the callback
        // gets no onMessage.
        if (tempFile.renameTo(destFile)) {
            MyLog.verbose("downloaded attachment: att=" + task.attachmentId + ", type=" + task.attachment.url
                    + ", resId=" + task.attachment.thumbnail + ", filesize=" + destFile.length());

            task.attachment.title = path;
            WifiMessage$Sms.updateLocalPath(task.attachmentId, path, task.context);

            // notify Android Gallery to scan this file
            if (task.type != 10) {
                CommonUtils.scanMediaFile(task.context, path);
            }

            // notify upper level
            if (task.callback != null)
                task.callback.onMessage(path);
        }
    }

    @Override
    public void onProgress(long current, long total) {
        AttachmentUtils.saveProgress(task.context, task.resourceId, current);

        // notify upper level
        if (task.callback != null) {
            task.callback.onProgress(current, total);
        }
    }

    @Override
    public void onStart2() {
        // Uses the same empty-only rule as onComplete, so a start event does not discard bytes
        // already written.
        if (tempFile.length() == 0) {
            tempFile.delete();
        }
        if (task.callback != null)
            task.callback.onStart2();
    }
}
