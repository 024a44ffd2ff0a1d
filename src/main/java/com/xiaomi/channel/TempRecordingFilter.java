/*
 * Accepts names that start with "recording" and end with ".temp": "recording_01.temp" matches,
 * "recording.tmp" does not.
 */
package com.xiaomi.channel;

import java.io.File;
import java.io.FilenameFilter;

class TempRecordingFilter implements FilenameFilter {

    final TempRecordingCleaner cleaner;

    TempRecordingFilter(TempRecordingCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public boolean accept(File f, String s) {
        return s.startsWith("recording") && s.endsWith(".temp");
    }
}
