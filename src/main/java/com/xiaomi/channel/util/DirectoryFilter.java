/*
 * FileFilter that keeps only entries for which File.isDirectory is true, so a listing with it
 * yields just the subdirectories.
 */
package com.xiaomi.channel.util;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
    final AvatarFixer.FixAvatarsTask task;

    DirectoryFilter(AvatarFixer.FixAvatarsTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        return false;
    }
}
