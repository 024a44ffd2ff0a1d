/*
 * Accepts file names longer than four characters that end in ".apk" in any letter case, so a bare
 * ".apk" is rejected.
 */
package com.xiaomi.common;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 4) {
            return name.substring(name.length() - 4).equalsIgnoreCase(".apk");
        }
        return false;
    }
}
