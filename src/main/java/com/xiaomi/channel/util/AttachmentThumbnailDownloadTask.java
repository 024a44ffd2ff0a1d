/*
 * Downloads an attachment's thumbnail to a given file path and reports that path, or completion
 * without one, to an optional TransferListener. The source is fixed at construction. It is the
 * attachment's direct link when there is one, optionally with a size query. Otherwise it is
 * resource info fetched for the attachment's thumbnail field. The file is written under a
 * temporary name and renamed into place only after a successful download. The attachment id is
 * marked skipped in the constructor and unmarked in onResult.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class AttachmentThumbnailDownloadTask extends AsyncTask<String, Integer, String>{
    private static final String TAG = AttachmentThumbnailDownloadTask.class.getName();
    private final Context context;
    private final Attachment attachment;
    private final String filePath;
    private final TransferListener callback;
    /**
     * This is decided once from whether realLink is empty; later changes to the attachment do not
     * switch the source.
     */
    private final boolean hasUrl;
    /**
     * The mode is chosen from attachment.visible and is passed only to the link-based download.
     */
    private FallbackMode fallbackMode;
    
    /**
     * 缩略图的长宽 150*320
     */
    public static final int THUMBNAIL_WIDTH = 150;
    public static final int THUMBNAIL_HEIGHT = 320;
    
    /**
     * 0 means no size query is added to the link.
     */
    private int thumbSize = 0;
    

    public AttachmentThumbnailDownloadTask(Context context, Attachment attachment,
            String filePath, TransferListener callback) {
        AttachmentUtils.addSkippedId(attachment.attachmentId);
        this.context = context;
        this.attachment = attachment;
        this.filePath = filePath;
        this.callback = callback;
        this.hasUrl = !TextUtils.isEmpty(this.attachment.realLink);
        if (attachment.visible) {
            fallbackMode = FallbackMode.USE_FALLBACK;
        } else {
            fallbackMode = FallbackMode.NOT_USE_FALLBACK;
        }
    }

    public int getThumbnailSize() {
        return thumbSize;
    }

    protected String downloadThumbnail(String... params) {
        boolean needsUpdate = false;
        // Downloading to a .temp sibling means the final path is written only by the rename after
        // a successful download.
        File file = new File(filePath + ".temp");
        boolean success;

        
        if (this.hasUrl) {
            StringBuilder url = new StringBuilder();
            url.append(this.attachment.realLink);
            // The query is added only for a positive size and a link without "?thumb"; a size of
            // 120 appends "?thumb=120x120&scale=auto".
            if (thumbSize > 0 && this.attachment.realLink.indexOf("?thumb") == -1) {
                url.append("?thumb=" + String.valueOf(thumbSize) + "x" + String.valueOf(thumbSize) + "&scale=auto");
            }
            success = HttpRequestHelper.downloadFileWithStrategy(this.context, "", url.toString(), file, null, false, false, fallbackMode);
        } else {
            try {
                NetworkTaskInfo info = MediaTypes.fetchResourceInfo(this.context, this.attachment.thumbnail);
                if (info != null) {
                    // Only these two port values, with a non-empty token or path, lead to a
                    // download. Any other info, or no info at all, counts as failure.
                    if (2 == info.port && !TextUtils.isEmpty(info.token)) {
                        success = HttpRequestHelper.downloadFileFromUrl(this.context, "", info.token, file, null, false, false);
                    } else if (4 == info.port && !TextUtils.isEmpty(info.path)) {
                        success = HttpRequestHelper.downloadFileFromUrl(this.context, "", info.path, file, null, false, false);
                        // Only this branch records the downloaded file as the attachment's local
                        // path.
                        needsUpdate = true;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (MalformedURLException mue) {
                success = false;
                MyLog.logError(mue);
            } catch (IOException ioe) {
                success = false;
                MyLog.logError(ioe);
            } catch (JSONException e) {
                MyLog.logError(e);
                success = false;
            }
        }
        
        if (success) {
            // A failed rename turns success into failure, so the temp file is then deleted.
            success = file.renameTo(new File(filePath));
        }

        if (success) {
            if (needsUpdate) {
                // The title is set in memory, and the local path is written for this attachment
                // id.
                this.attachment.title = this.filePath;
                WifiMessage$Sms.updateLocalPath(this.attachment.attachmentId, this.filePath,
                        this.context);
            }
            return this.filePath;
        } else {
            // On any failure the temp file is removed and null is returned, which onResult reports
            // as onComplete.
            file.delete();
            return null;
        }
    }

    /**
     * 设置要下载的缩略图大小。
     * 
     * 仅在图片为公开图片并且URL的连接中没有指定图片大小才会有效果。
     * 
     * 并且，不能在callback中修改thumbSize，只能在callback之前设置
     * @param thumbnailSize 缩略图大小
     */
    public void setThumbnailSize(int thumbnailSize) {
        this.thumbSize = thumbnailSize;
    }
    
    protected void onResult(String result) {
        AttachmentUtils.removeSkippedId(this.attachment.attachmentId);
        // The callback may be null; the skipped id is removed either way.
        if (this.callback != null) {
            if (TextUtils.isEmpty(result)) {
                this.callback.onComplete();
            } else {
                this.callback.onMessage(result);
            }
        }
    }

    @Override
    protected String doInBackground(String... paths) {
        return downloadThumbnail(paths);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
}
