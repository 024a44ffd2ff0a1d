/*
 * Shows images in views: callers set a cache and an optional loading bitmap, then ask for each
 * view's image, with or without a tracker that holds the load back.
 */
package com.xiaomi.channel.common.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.xiaomi.channel.common.image.source.ImageSource;

/**
 * Loads images into views off the main thread, through an ImageCache.
 */
public interface ImageLoader {
    /**
     * The cache the loader checks before loading an image; the loader may also store results in
     * it.
     */
    void setImageCache(ImageCache imageCache);

    /**
     * The bitmap a view shows while its image loads; null leaves the view as it is.
     */
    void setLoadingBitmap(Bitmap bitmap);

    /**
     * Shows the image of source in view. With a tracker the load waits until the tracker lets it
     * run; with null it starts at once.
     */
    void loadImage(ImageSource source, ImageView view, ViewLoadTracker tracker);
}
