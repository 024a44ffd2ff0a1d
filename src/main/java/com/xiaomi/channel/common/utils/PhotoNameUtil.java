package com.xiaomi.channel.common.utils;

import android.text.TextUtils;

import com.loopj.android.image.r;

public class PhotoNameUtil {

    // Puts "_orig" in place of the last "_" suffix, or before the extension if there is none
    protected static String appendOrigSuffix(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            int index = name.lastIndexOf(".");
            if (index == -1) index = name.length();
            // The last "_" is searched over the whole name, so an underscore inside the extension
            // also counts; "a_150.jpg" becomes "a_orig.jpg", "pic.jpg" becomes "pic_orig.jpg".
            int suffixIndex = name.lastIndexOf("_");
            int end = suffixIndex != -1 ? suffixIndex : index;
            sb.append(name.subSequence(0, end)).append("_").append("orig")
                    .append(name.substring(index));
            return sb.toString();
        }
        return "";
    }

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

        // Only a numeric suffix is replaced; otherwise the size is appended, so "a_b.jpg" with 150
        // gives "a_b_150.jpg" and "a_80.jpg" gives "a_150.jpg".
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
        // Thumbnails use the fixed size 150, so "a.jpg" becomes "a_150.jpg".
        if (name != null) return replaceSizeSuffix(name, 150);
        return "";
    }

    public static String getHashedName(String name) {
        return r.c(name);
    }
}
