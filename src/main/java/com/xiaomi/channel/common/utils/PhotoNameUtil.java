/*
 * Derives the name variants a stored photo goes by, and where the image cache keeps its file. A
 * name can become a thumbnail name with a "_150" size suffix, or an original name with an "_orig"
 * suffix. The url getters and name getters only forward to these two rules or return the name
 * unchanged. getLocalPath hashes the name into a file path under the app's cache directory.
 */
package com.xiaomi.channel.common.utils;

import android.text.TextUtils;

import com.loopj.android.image.CacheKeyUtils;
import com.xiaomi.channel.common.data.AppGlobals;

import java.io.File;

public class PhotoNameUtil {

    // Puts "_orig" in place of the last "_" suffix, or before the extension if there is none
    protected static String appendOrigSuffix(String name) {
        // An empty or null name skips everything and gives "". Otherwise the cut point is the last
        // "_" if there is one, else the extension dot, else the end of the name. Examples:
        // "a_150.jpg" cuts at 1 and gives "a_orig.jpg"; "a.jpg" cuts at the dot and also gives
        // "a_orig.jpg"; "a" gives "a_orig".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            int index = name.lastIndexOf(".");
            if (index == -1) index = name.length();
            int suffixIndex = name.lastIndexOf("_");
            int end = suffixIndex != -1 ? suffixIndex : index;
            sb.append(name.subSequence(0, end)).append("_").append("orig")
                    .append(name.substring(index));
            return sb.toString();
        }
        return "";
    }

    /**
     * Gives the name with a "_<size>" suffix placed before the extension. An existing numeric
     * suffix is replaced; any other text after the last "_" stays part of the name. Null gives "".
     */
    public static String replaceSizeSuffix(String name, int size) {
        if (name == null) return "";

        boolean matched = false;
        StringBuilder sb = new StringBuilder();
        int fileNameLen = name.lastIndexOf(".");
        int matchStart = (fileNameLen == -1 ? name.length() : fileNameLen);
        int matchEnd = name.lastIndexOf("_");
        if (matchEnd != -1) {
            try {
                // the name already carries this size
                if (Integer.valueOf(name.substring(matchEnd + 1, matchStart)) == size) {
                    return name;
                }
                matched = true;
            } catch (NumberFormatException e) {
                // the part after "_" is not a size
            }
        }

        // Examples with size 150: "a_300.jpg" matched, keeps "a" and gives "a_150.jpg";
        // "my_photo.jpg" unmatched, keeps "my_photo" and gives "my_photo_150.jpg"; "a.jpg" has no
        // "_" and gives "a_150.jpg".
        if (matched) {
            sb.append(name.subSequence(0, matchEnd));
        } else {
            sb.append(name.subSequence(0, matchStart));
        }
        return sb.append("_").append(size).append(name.substring(matchStart)).toString();
    }

    public static String getOrigName(String name) {
        if (name != null) return appendOrigSuffix(name);
        return "";
    }

    public static String getThumbnailName(String name) {
        if (name != null) return replaceSizeSuffix(name, 150);
        return "";
    }

    public static String getHashedName(String name) {
        return CacheKeyUtils.getCacheKey(name);
    }

    // A photo is stored under its url: "a.jpg" is the photo at the size the server keeps,
    // "a_150.jpg" its thumbnail and "a_orig.jpg" the original.

    public static String getThumbnailUrl(String name) {
        return getThumbnailName(name);
    }

    /**
     * Gives the same result as getThumbnailUrl.
     */
    public static String c(String name) {
        return getThumbnailName(name);
    }

    public static String getOriginalPhotoUrl(String name) {
        return getOrigName(name);
    }

    public static String getHdAvatarName(String name) {
        return getOrigName(name);
    }

    public static String getPhotoUrl(String name) {
        return name;
    }

    public static String getPhotoName(String name) {
        return name;
    }

    public static String getAvatarName(String name) {
        return name;
    }

    public static String getScaledPhotoUrl(String name) {
        return name;
    }

    public static String resolvePhotoUrl(String name) {
        return name;
    }

    public static String toImageUrl(String name) {
        return name;
    }

    /**
     * The file the image cache keeps the picture of name in.
     */
    public static String getLocalPath(String name) {
        // Only a path is built here. Creating a File object does not create the directory or the
        // file, so the returned path may point to nothing yet.
        File dir = new File(AppGlobals.getApplication().getCacheDir(), "web_image_cache");
        return new File(dir, getHashedName(name)).getAbsolutePath();
    }

    public static String getPhotoPath(String name) {
        return getLocalPath(name);
    }
}
