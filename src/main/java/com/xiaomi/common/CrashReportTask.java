/*
 * Holds a thread, throwable, code and message so that running it passes them unchanged to the
 * four-argument CrashReporter.reportCrash.
 */
package com.xiaomi.common;

final class CrashReportTask implements Runnable {

    final Thread thread;
    final Throwable throwable;
    final int code;
    final String message;

    CrashReportTask(Thread thread, Throwable e, int code, String message) {
        this.thread = thread;
        this.throwable = e;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        CrashReporter.reportCrash(thread, throwable, code, message);
    }

}
