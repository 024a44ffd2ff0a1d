/*
 * Filename filter that accepts names ending in ".apk" in any letter case, such as "a.APK", and
 * rejects null, empty or bare ".apk" names.
 */
package com.xiaomi.channel.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class TempApkFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return !TextUtils.isEmpty(name) && (name.length() > 4)
                && name.substring(name.length() - 4).equalsIgnoreCase(".apk");
    }
}
