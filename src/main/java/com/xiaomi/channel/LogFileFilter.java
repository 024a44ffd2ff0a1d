/*
 * Accepts only names made of one or two digits plus ".txt": "7.txt" and "12.txt" match, "123.txt"
 * does not.
 */
package com.xiaomi.channel;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {

    final LogCleaner cleaner;

    LogFileFilter(LogCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public boolean accept(File f, String s) {
        return s.matches("[0-9]{1,2}\\.txt");
    }
}
