/*
 * Fixed sdcard paths, all built from the external storage directory when the class loads, plus the
 * size limits that group and index bar code reads; only maxPages and maxEntries can change at run
 * time.
 */
package com.xiaomi.channel.util;

import android.os.Environment;

/**
 * Directories on the sdcard and the limits of groups and index bars. The group limits start at
 * their defaults and are raised by the server's group settings.
 */
public class Constants {
    /**
     * Starts with a slash because it is joined to the storage path by plain string concatenation.
     */
    public static final String appDir = "/miliao";
    public static final String SDCARD_APP_DIR = Environment.getExternalStorageDirectory() + appDir;
    public static final String htmlDir = SDCARD_APP_DIR + "/html";
    public static final String iconsDir = SDCARD_APP_DIR + "/icons";
    public static final String imagesDir = SDCARD_APP_DIR + "/images";
    public static final String audiosDir = SDCARD_APP_DIR + "/audios";
    public static final String IMAGE_CACHE_PATH = SDCARD_APP_DIR + "/.cache/images";

    // members of a group chat or a group call, the user included
    public static final int debugLimit = 10;

    // members and super members of a big group, set from the server
    public static int maxPages = 100;
    /**
     * This is a plain mutable static, so whatever value was assigned last applies everywhere.
     */
    public static int maxEntries = 500;

    // index bar sections: search and 26 letters; the friend list adds system and blacklist, the
    // recipient list adds the dot
    public static final int indexBarDefaultLength = 27;
    /**
     * 27 sections plus system and blacklist gives 29; adding only the dot gives 28.
     */
    public static final int indexBarSystemLength = 29;
    public static final int indexBarDotLength = 28;
}
