/*
 * FilenameFilter that accepts a name only when it resolves, under the given directory, to an
 * existing entry that is not a directory. Missing entries and subdirectories are rejected.
 */
package com.xiaomi.channel.util;

import java.io.File;
import java.io.FilenameFilter;

class NonDirectoryFilter implements FilenameFilter {
    final AvatarFixer.FixAvatarsTask task;

    NonDirectoryFilter(AvatarFixer.FixAvatarsTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File directory, String name) {
        // The name is resolved against the directory because exists and isDirectory need the full
        // path.
        final File file = new File(directory, name);
        if (!file.exists())
            return false;

        if (!file.isDirectory())
            return true;

        return false;
    }
}
