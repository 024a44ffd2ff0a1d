/*
 * Filename filter that accepts only names ending in ".apk"; the check is case-sensitive, so
 * "app.APK" is rejected.
 */
package com.xiaomi.channel;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter {

    final VersionManager manager;

    ApkFileFilter(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".apk");
    }
}
