/*
 * Single-item gallery adapter for the image-compose screen: every position maps to
 * activity.imagePath, and getView returns a full-size MultiTouchView loaded from that path.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;

/**
 * Shows the one image being composed (activity.imagePath) full screen in the gallery.
 */
class GalleryAdapter extends BaseAdapter {
    private final Context context;
    final ComposeImageActivity activity;

    public GalleryAdapter(ComposeImageActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed at one, so the gallery never holds a second item.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // imagePath is read at call time, so the next call picks up a changed path.
        return activity.imagePath;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiTouchView imageView = convertView == null ? new MultiTouchView(
                this.context) : (MultiTouchView) convertView;
        imageView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT));
        // The meta and pixel data are reset on every bind, so a recycled view also shows the
        // current imagePath.
        imageView.setMeta(new BaseMeta(activity.imagePath), null);
        imageView.loadRawData();
        return imageView;
    }
}
