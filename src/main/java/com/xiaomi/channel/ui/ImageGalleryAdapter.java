/*
 * Supplies the image viewer's gallery with at most one MultiTouchView, built from the activity's
 * current image state. That state is the path and MIME type plus either raw GIF data or the
 * decoded bitmap. The count follows that state, so callers notify the adapter after loading.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.BitmapMeta;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;

class ImageGalleryAdapter extends BaseAdapter {
    /** The parent context */
    private final Context    context;
    final ImageViewAndDownloadActivity activity;

    public ImageGalleryAdapter(ImageViewAndDownloadActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One item when the image is a GIF or a bitmap exists and zero otherwise, so nothing is
        // drawn before loading finishes.
        if (activity.isGif() == false && activity.bitmap == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view as a MultiTouchView, the only view type this adapter creates.
        MultiTouchView imageView = convertView == null ? new MultiTouchView(
                this.context) : (MultiTouchView) convertView;
        imageView
                .setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.FILL_PARENT,
                        Gallery.LayoutParams.FILL_PARENT));

        // A GIF keeps this path-and-type meta and loads raw data. Any other image replaces the
        // meta with a BitmapMeta and, when a bitmap exists, also gets it as a drawable.
        imageView.setMeta(new BaseMeta(activity.imagePath, activity.mimeType), null);
        if (activity.isGif()) {
            imageView.loadRawData();
        } else {
            imageView.setMeta(new BitmapMeta(activity.bitmap), null);
            if (activity.bitmap != null) {
                imageView.setDrawableInternal(new BitmapDrawable(activity
                        .getResources(), activity.bitmap));
            }
        }

        return imageView;
    }
}
