/*
 * Writes exceptions to the log. init puts CrashHandlerChain in front of the default uncaught
 * handler, and report hands caught exceptions to an UncaughtExceptionTask that runs either at once
 * or on a new thread. The two reportCrash overloads write the log lines, one for a crash and one
 * with error type and detail.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Reports uncaught exceptions (through CrashHandlerChain, installed by init) and exceptions that
 * the code catches but wants recorded (report). Reports go to the program's log.
 */
public class CrashReporter {

    /**
     * Set by init. Until then report runs its task on the calling thread.
     */
    private static boolean deferReports = false;

    /**
     * Puts CrashHandlerChain in front of the current default handler. With deferReports, caught
     * exceptions passed to report are recorded later on a background thread.
     */
    public static void init(Context context, boolean deferReports) {
        CrashReporter.deferReports = deferReports;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init does not wrap the chain in itself. The previous handler, which may be
        // null, is given to the new chain.
        if (!(current instanceof CrashHandlerChain)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerChain(current));
        }
    }

    public static void report(Thread thread, Throwable throwable, int errorType, String detail) {
        UncaughtExceptionTask task = new UncaughtExceptionTask(thread, throwable, errorType, detail);
        if (deferReports) {
            // When reports are deferred, each one gets its own new thread.
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    public static void reportCrash(Thread thread, Throwable throwable) {
        MyLog.e("uncaught exception in thread " + thread.getName(), throwable);
    }

    public static void reportCrash(Thread thread, Throwable throwable, int errorType, String detail) {
        MyLog.e("exception " + errorType + " in thread " + thread.getName() + ": " + detail, throwable);
    }
}
