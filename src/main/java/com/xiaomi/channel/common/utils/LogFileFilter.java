/*
 * Selects, for a listFiles call, the plain files whose names end with a match of the debug log's
 * file pattern.
 */
package com.xiaomi.channel.common.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the log files of the log folder: files whose name ends in digits and ".txt", as the
 * day files do, matched with LOG_FILE_PATTERN.
 */
class LogFileFilter implements FileFilter {
    /**
     * Appending "$" makes find() match only at the end of the name.
     */
    private static final Pattern LOG_FILE = Pattern.compile(MiLiaoDebugLog.LOG_FILE_PATTERN + "$");

    @Override
    public boolean accept(File file) {
        return file.isFile() && LOG_FILE.matcher(file.getName()).find();
    }
}
