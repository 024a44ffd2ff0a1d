/*
 * Uncaught-exception handler that first hands the crash to CrashReporter and then passes it to the
 * previous handler, if one was given. The no-argument constructor passes it to no one.
 */
package com.xiaomi.common;

class CrashGuard implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashGuard() {
        previousHandler = null;
    }

    public CrashGuard(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        CrashReporter.reportCrash(thread, e);

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }

}
