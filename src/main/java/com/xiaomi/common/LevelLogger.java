/*
 * One logging contract with three entry points: a message, a message with a throwable, or a
 * throwable alone, each tagged and levelled.
 */
package com.xiaomi.common;

/**
 * Writes log lines at a LogLevel; each call returns what the underlying log call returns.
 */
public interface LevelLogger {

    public int logMessage(LogLevel level, String tag, String message);

    public int logMessageWithThrowable(LogLevel logLevel, String tag, String message, Throwable throwable);

    public int logThrowable(LogLevel level, String tag, Throwable throwable);
}
