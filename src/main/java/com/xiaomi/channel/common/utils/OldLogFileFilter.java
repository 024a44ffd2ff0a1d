/*
 * Selects files named as a day stamp plus ".txt" whose parsed day is more than two days before the
 * cutoff time given at construction.
 */
package com.xiaomi.channel.common.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;

class OldLogFileFilter implements FilenameFilter {
    OldLogFileFilter(DebugLogFlushTask debugTask, long ago) {
        super();
        this.debugTask = debugTask;
        cutoffTime = ago;
    }

    public boolean accept(File file, String name) {
        if (name.endsWith(".txt"))
            try {
                // Drops the four-character suffix and parses the rest with the shared day format.
                // Names that fail to parse are not selected.
                long date = MiLiaoDebugLog.dayFormat.parse(name.substring(0, name.length() - 4)).getTime();
                // 172800000 ms is 2 × 24 × 3600 × 1000. A difference of exactly that is not
                // selected.
                return cutoffTime - date > 172800000L;
            } catch (ParseException e) {
                return false;
            }
        else
            return false;
    }
    
    DebugLogFlushTask debugTask;
    final long cutoffTime;
}
