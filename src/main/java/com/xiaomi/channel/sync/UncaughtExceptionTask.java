/*
 * Captures a thread, a throwable, an error type and a detail string so that a crash report can run
 * later as a Runnable; run passes all four to CrashReporter.reportCrash.
 */
package com.xiaomi.channel.sync;

final class UncaughtExceptionTask implements Runnable {
    final Thread thread;
    final Throwable throwable;
    final int errorType;
    final String detail;

    UncaughtExceptionTask(Thread thread, Throwable throwable, int errorType, String detail) {
        this.thread = thread;
        this.throwable = throwable;
        this.errorType = errorType;
        this.detail = detail;
    }

    public void run() {
        CrashReporter.reportCrash(thread, throwable, errorType, detail);
    }
}
