package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Where the image of an AnimatedImageViewSwitcher$ImageInfo comes from.
 */
public enum AnimatedImageViewSwitcher$ImageCategory {
    Drawable,
    Resource,
    LocalFile,
    RemoteUrl
}
