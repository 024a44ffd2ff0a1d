/*
 * Both methods only log at error level under one tag and name the thread; nothing is sent or
 * stored anywhere else.
 */
package com.xiaomi.common;

import android.util.Log;

/**
 * Writes uncaught crashes and reported exceptions to the log, with the thread they happened on.
 */
public class CrashReporter {
    private static final String TAG = "common/CrashReporter";

    public static void reportCrash(Thread thread, Throwable throwable) {
        Log.e(TAG, "crash in thread " + thread.getName(), throwable);
    }

    public static void reportCrash(Thread thread, Throwable throwable, int code, String message) {
        // Code 5 with message m on thread main logs "exception 5 in thread main: m".
        Log.e(TAG, "exception " + code + " in thread " + thread.getName() + ": " + message, throwable);
    }
}
