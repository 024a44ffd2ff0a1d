package com.xiaomi.channel.common.controls.ImageViewer;

import android.graphics.drawable.Drawable;

/**
 * One image of an AnimatedImageViewSwitcher: a drawable, a resource, a local file, or a remote
 * url whose local path is its cached file once downloaded. drawable holds the loaded image.
 */
public class AnimatedImageViewSwitcher$ImageInfo {
    private final AnimatedImageViewSwitcher$ImageCategory category;
    private int resId;
    String url;
    String localPath;
    Drawable drawable;

    public AnimatedImageViewSwitcher$ImageInfo(Drawable drawable) {
        this.category = AnimatedImageViewSwitcher$ImageCategory.Drawable;
        this.drawable = drawable;
    }

    public AnimatedImageViewSwitcher$ImageInfo(int resId) {
        this.category = AnimatedImageViewSwitcher$ImageCategory.Resource;
        this.resId = resId;
    }

    /**
     * @param isLocal true for a local file path, false for a remote url
     */
    public AnimatedImageViewSwitcher$ImageInfo(String path, boolean isLocal) {
        if (isLocal) {
            this.category = AnimatedImageViewSwitcher$ImageCategory.LocalFile;
            this.localPath = path;
        } else {
            this.category = AnimatedImageViewSwitcher$ImageCategory.RemoteUrl;
            this.url = path;
        }
    }

    public AnimatedImageViewSwitcher$ImageCategory getCategory() {
        return category;
    }

    public int getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
