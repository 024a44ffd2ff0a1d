/*
 * Filename filter that accepts files ending in ".apk", with a case-sensitive match, unless the
 * exact name is in the given set; a null set excludes nothing.
 */
package com.xiaomi.channel.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

final class NameSetFileFilter implements FilenameFilter {
    final Set names;

    NameSetFileFilter(Set names) {
        this.names = names;
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (names != null && names.contains(filename)) {
            return false;
        } else if (filename.endsWith(".apk")) {
            return true;
        }

        return false;
    }
}
