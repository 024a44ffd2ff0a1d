package com.xiaomi.channel.sync;

/**
 * Defers a crash report so it can run later, on whichever thread executes the task.
 */
final class UncaughtExceptionTask implements Runnable {
    final Thread thread;
    final Throwable throwable;
    final int errorType;
    final String detail;

    UncaughtExceptionTask(Thread t, Throwable tbl, int st, String d) {
        thread = t;
        throwable = tbl;
        errorType = st;
        detail = d;
    }

    public void run() {
        CrashReporter.reportCrash(thread, throwable, errorType, detail);
    }
}
