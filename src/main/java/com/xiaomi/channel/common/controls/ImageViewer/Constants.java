/*
 * Shared size limits and keys for the image viewer: a display size, maximum width and height, two
 * string keys for sharing, and the external storage root path, read once when the class loads.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.os.Environment;

public final class Constants {

    public Constants() {
    }

    /**
     * 展示尺寸
     */
    public static final int DISPLAY_SIZE = 800;

    /**
     * 能够展示的最大尺寸
     */
    public static final int MAX_WIDTH = 2048;
    public static final int MAX_HEIGHT = 2048;

    /**
     * 新浪微博分享标题的键
     */
    public static final String SINA_SHARE_TITLE = "sina_share_title";
    /**
     * 新浪微博分享链接的键
     */
    public static final String SINA_SHARE_URL = "sina_share_url";

    /**
     * 外部存储根目录路径
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();

}
