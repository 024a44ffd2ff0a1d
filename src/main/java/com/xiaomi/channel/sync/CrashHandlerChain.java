/*
 * Reports each uncaught exception through CrashReporter and then forwards it to the wrapped
 * handler, if one was given; the no-argument constructor only reports.
 */
package com.xiaomi.channel.sync;

class CrashHandlerChain implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandlerChain() {
        this.defaultHandler = null;
    }

    public CrashHandlerChain(Thread.UncaughtExceptionHandler handler) {
        this.defaultHandler = handler;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashReporter.reportCrash(thread, throwable);
        if (this.defaultHandler != null)
            this.defaultHandler.uncaughtException(thread, throwable);
    }
}
