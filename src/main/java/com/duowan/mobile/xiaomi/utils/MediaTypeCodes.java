/*
 * Constants that LogFileWriter reads when it dumps the log to a file.
 */
package com.duowan.mobile.xiaomi.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Settings of LogFileWriter: the command that dumps the device log, and the name of the file it is
 * written to (the time of the dump).
 */
final class MediaTypeCodes {
    static final String logCommand = "logcat -d -v time";

    /**
     * Locale.US keeps the digits of the file name the same whatever the device language is.
     */
    static final SimpleDateFormat logFileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
}
