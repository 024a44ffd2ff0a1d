package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.FileAppender;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces microlog4android's Logger, as MiLiaoDebugLog and DebugLogFlushTask use it: a logger
 * that hands each message to its appenders. Only the members that the program calls.
 */
public class Logger {
    private final List<FileAppender> appenders = new ArrayList<FileAppender>();

    public void addAppender(FileAppender appender) {
        appenders.add(appender);
    }

    public FileAppender getAppender(int index) {
        return appenders.get(index);
    }

    public void debug(Object message, Throwable t) {
        for (FileAppender appender : appenders) {
            appender.doLog("DEBUG", message, t);
        }
    }
}
