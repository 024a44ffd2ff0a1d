/*
 * Wraps an attachment download in the image viewer. Before the download it shows the operation bar
 * and progress view and hides the quick-share control; afterwards it reverses those changes. It
 * then reloads the attachment row for its stored title and uses that title as the local image
 * path. The decoded bitmap may be scaled to fit the screen, then the info panel and gallery are
 * refreshed.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.AttachmentDownloadTask;
import com.xiaomi.channel_mface.R;

class ImageDownloadCallback implements AttachmentDownloadTask.IPreAndPostExecute {
    final ImageViewAndDownloadActivity activity;
    final View             view;

    ImageDownloadCallback(ImageViewAndDownloadActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onPreExecute() {
        this.activity.operationBar.setVisibility(View.VISIBLE);
        this.view.setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.image_share_qucik).setVisibility(View.GONE);
    }

    @Override
    public void onPostExecute() {
        this.view.setVisibility(View.GONE);
        this.activity.operationBar.setVisibility(View.INVISIBLE);
        this.activity.findViewById(R.id.image_share_qucik).setVisibility(View.VISIBLE);
        
        // The stored title replaces the in-memory one only when non-empty; otherwise the existing
        // title is kept.
        Attachment rows = WifiMessage$Sms.getAttachmentById(activity.attachment.attachmentId, activity);
        if (rows != null && !TextUtils.isEmpty(rows.title)) {
            activity.attachment.title = rows.title;
        }
        if (activity.attachment != null && !TextUtils.isEmpty(activity.attachment.title)) {
            // The title doubles as the file path that ImageLoader decodes and that the gallery
            // adapter and save action read.
            activity.imagePath = activity.attachment.title;
            activity.bitmap = ImageLoader.loadBitmap(activity.imagePath);
            if (activity.bitmap != null) {
                activity.imageWidth = activity.bitmap.getWidth();
                activity.imageHeight = activity.bitmap.getHeight();
                // Only images smaller than the screen in both width and height are rescaled, to
                // the size computeFitSize returns; larger ones stay as decoded.
                if (activity.imageWidth < activity.displayMetrics.widthPixels
                        && activity.imageHeight < activity.displayMetrics.heightPixels) {
                    Pair<Float, Float> size = activity.computeFitSize(activity.imageWidth, activity.imageHeight);
                    // An OutOfMemoryError while scaling is logged, and the unscaled bitmap stays
                    // in place.
                    try {
                        Bitmap tmp = Bitmap.createScaledBitmap(activity.bitmap, size.first.intValue(),
                                size.second.intValue(), true);
                        if (tmp != null) {
                            activity.bitmap = tmp;
                        }
                    } catch (OutOfMemoryError o) {
                        MyLog.error("OOM in init ", o);
                    }
                }
            }
            activity.showImageInfo();
            // Needed because getCount depends on the bitmap, so the gallery must be told to
            // re-query once it is set.
            activity.galleryAdapter.notifyDataSetChanged();
        }
    }
}
