/*
 * Downloads a static map image for a location attachment and reports its local path to a
 * TransferListener. The constructor marks the attachment id as skipped, and onResult unmarks it.
 * doInBackground builds the map URL for the user's region, downloads the image into the maps
 * folder on external storage, and records the path on the message. onPostExecute passes the path
 * to onResult. On failure, onResult either retries once with the attachment's second coordinate
 * pair or tells the listener the transfer completed.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.c.StorageUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;

public class AttachmentDownloadMapTask extends AsyncTask<String, Integer, String> {
    private final Context context;
    private final double longitude;
    private final double latitude;
    private final Attachment attachment;
    private final boolean autoRetry;
    private final TransferListener callback;

    public AttachmentDownloadMapTask(Context context, Attachment attachment, TransferListener callback, double latitude, double longitude) {
        this(context, attachment, callback, latitude, longitude, true);
    }

    public AttachmentDownloadMapTask(Context context, Attachment attachment, TransferListener callback, double latitude, double longitude, boolean autoRetry) {
        this.context = context;
        this.attachment = attachment;
        this.callback = callback;
        this.latitude = latitude;
        this.longitude = longitude;
        this.autoRetry = autoRetry;
        // The id stays skipped for the life of the task and is removed in onResult.
        AttachmentUtils.addSkippedId(attachment.attachmentId);
    }

    protected String downloadMap(String... params) {
        // When offline, nothing is downloaded and null is returned.
        if (!CommonUtils.isOffline()) {
            StorageUtils.ensureDirectory("/miliao/maps/");
            StringBuffer sb = new StringBuffer();
            if (CommonUtils.isChinaRegion(this.context)) {
                // This service takes longitude first, but the other branch takes latitude first.
                sb.append("http://api.map.baidu.com/staticimage?zoom=15&width=315&height=150");
                sb.append("&markerStyles=-1,http://cdn.example/pub/icon_map.png,-1");
                sb.append("&center=");
                sb.append(this.longitude);
                sb.append(",");
                sb.append(this.latitude);
                sb.append("&markers=");
                sb.append(this.longitude);
                sb.append(",");
                sb.append(this.latitude);
            } else {
                sb.append("http://maps.google.com/maps/api/staticmap?zoom=14&size=315x150&maptype=roadmap&sensor=false&format=gif");
                sb.append("&markers=icon:http://cdn.example/pub/icon_map.png|color:red|label:o|");
                sb.append(this.latitude);
                sb.append(",");
                sb.append(this.longitude);
                sb.append("&center=");
                sb.append(this.latitude);
                sb.append(",");
                sb.append(this.longitude);
            }
            // The name is each coordinate times a million, truncated to int, followed by the
            // current time. Longitude 2.5 and latitude -1.25 give "2500000-1250000" plus the
            // millisecond timestamp and ".jpg". The timestamp makes each download's name differ
            // from earlier ones for the same point.
            String fileName = new StringBuilder(String.valueOf((int) (this.longitude * 1000000.0d))).append((int) (this.latitude * 1000000.0d)).append(System.currentTimeMillis()).append(".jpg").toString();
            String root = Environment.getExternalStorageDirectory() + "/miliao/maps/";
            AttachmentUtils.createNoMediaFile(new File(root));
            try {
                File file = new File(root, fileName);
                // When a download is reported as successful but the file is under 200 bytes, it is
                // deleted and "" is returned instead of null; onResult treats both as failure.
                if (HttpRequestHelper.downloadFileWithHosts(this.context, null, sb.toString(), file, null, false, null, false)) {
                    // too small to be a valid map image
                    if (file.length() < 200) {
                        file.delete();
                        return "";
                    }
                    // The local path is recorded against the attachment id before it is returned
                    // to onResult.
                    WifiMessage$Sms.updateLocalPath(this.attachment.attachmentId, file.getAbsolutePath(), this.context);
                    return file.getAbsolutePath();
                } else {
                    // A failed download's file is removed, and control falls through to return
                    // null.
                    file.delete();
                }
            } catch (Exception e) {
                MyLog.logError(e);
            }
        }
        return null;
    }

    protected void onResult(String path) {
        AttachmentUtils.removeSkippedId(this.attachment.attachmentId);
        // null and "" both count as empty here.
        if (TextUtils.isEmpty(path)) {
            if (this.autoRetry) {
                // The retry uses getLat2 and getLng2 and passes autoRetry false, so there is at
                // most one retry. Its constructor marks the id skipped again right after the
                // removal above.
                new AttachmentDownloadMapTask(this.context, this.attachment, this.callback, this.attachment.getLat2(), this.attachment.getLng2(), false).execute(new String[0]);
            } else {
                // A failure with no retry ends with onComplete and no path; a success goes to
                // onMessage instead.
                this.callback.onComplete();
            }
        } else {
            this.callback.onMessage(path);
        }
    }

    @Override
    protected String doInBackground(String... paths) {
        return downloadMap(paths);
    }

    @Override
    protected void onPostExecute(String p) {
        onResult(p);
    }
}
