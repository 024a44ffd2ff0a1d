package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Says where a remote image of an AnimatedImageViewSwitcher is kept once downloaded.
 */
public interface AnimatedImageViewSwitcher$IRemoteImageCachePolicy {
    public String getCachePath(AnimatedImageViewSwitcher switcher, String url);
}
