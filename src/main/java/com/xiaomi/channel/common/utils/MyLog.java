/*
 * Sends messages to logcat under one tag, at a priority chosen from the level, after dropping
 * those below the level set with setLogLevel. The many named methods all funnel into the private
 * three-argument log, which appends a throwable's stack trace. A second group times work: a start
 * call records the clock under a new id in two maps. The matching end call removes that id and
 * logs the elapsed milliseconds at info level, so every end must pass an id that a start returned.
 */
package com.xiaomi.channel.common.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Logcat logging for the whole program, under one tag. Messages below the current level are
 * dropped; the level starts at info, and setLogLevel(0) lets every message through.
 * The start and end calls time a piece of work: a start returns an id, and the end call with that
 * id logs how long the work took.
 */
public class MyLog {
    /**
     * Levels are compared by number, so a higher value is more severe.
     */
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String TAG = "com.xiaomi.channel";

    /**
     * Shared by all threads and set without locking.
     */
    private static int sLogLevel = LEVEL_INFO;

    /**
     * Both maps are keyed by these ids and are touched only inside the synchronized start and stop
     * methods.
     */
    private static int sNextTimerId = 0;
    private static final HashMap<Integer, String> sTimerNames = new HashMap<Integer, String>();
    private static final HashMap<Integer, Long> sTimerStarts = new HashMap<Integer, Long>();

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void log(int level, String msg) {
        log(level, msg, null);
    }

    private static void log(int level, String msg, Throwable t) {
        // With the default level 2, a debug message (1) returns here; setLogLevel(0) lets verbose
        // through.
        if (level < sLogLevel) {
            return;
        }
        int priority;
        switch (level) {
            case LEVEL_VERBOSE:
                priority = Log.VERBOSE;
                break;
            case LEVEL_DEBUG:
                priority = Log.DEBUG;
                break;
            case LEVEL_INFO:
                priority = Log.INFO;
                break;
            case LEVEL_WARNING:
                priority = Log.WARN;
                break;
            // Any level above warning, including values beyond 4, prints as an error.
            default:
                priority = Log.ERROR;
                break;
        }
        if (t != null) {
            // The stack trace goes on the line after the message, or stands alone when there is no
            // message.
            msg = (msg == null ? "" : msg + "\n") + Log.getStackTraceString(t);
        }
        // A null message with no throwable prints the text "null".
        Log.println(priority, TAG, msg == null ? "null" : msg);
    }

    // verbose

    public static void v(String msg) {
        log(LEVEL_VERBOSE, msg, null);
    }

    public static void verbose(String msg) {
        log(LEVEL_VERBOSE, msg, null);
    }

    // debug

    public static void d(String msg) {
        log(LEVEL_DEBUG, msg, null);
    }

    public static void c(String msg) {
        log(LEVEL_DEBUG, msg, null);
    }

    public static void debug(String msg) {
        log(LEVEL_DEBUG, msg, null);
    }

    public static void logDebug(String msg) {
        log(LEVEL_DEBUG, msg, null);
    }

    // info

    public static void info(String msg) {
        log(LEVEL_INFO, msg, null);
    }

    /**
     * Only a String argument selects this info overload; log(Throwable) and log(String, Throwable)
     * log at error level, and log(Integer) ends a timer.
     */
    public static void log(String msg) {
        log(LEVEL_INFO, msg, null);
    }

    public static void logInfo(String msg) {
        log(LEVEL_INFO, msg, null);
    }

    public static void logMessage(String msg) {
        log(LEVEL_INFO, msg, null);
    }

    // warning

    public static void warn(String msg) {
        log(LEVEL_WARNING, msg, null);
    }

    public static void warn(Throwable t) {
        log(LEVEL_WARNING, null, t);
    }

    public static void logWarning(String msg) {
        log(LEVEL_WARNING, msg, null);
    }

    // error

    public static void error(String msg) {
        log(LEVEL_ERROR, msg, null);
    }

    public static void error(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void error(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void e(String msg) {
        log(LEVEL_ERROR, msg, null);
    }

    public static void e(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void e(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void a(String msg) {
        log(LEVEL_ERROR, msg, null);
    }

    public static void a(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void a(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void logError(String msg) {
        log(LEVEL_ERROR, msg, null);
    }

    public static void logError(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void logError(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void log(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void log(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void logException(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void logException(String msg, Throwable t) {
        log(LEVEL_ERROR, msg, t);
    }

    public static void exception(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    public static void logThrowable(Throwable t) {
        log(LEVEL_ERROR, null, t);
    }

    /**
     * Logged at error level with the code in the text, e.g. "error code 42".
     */
    public static void logCode(int code) {
        log(LEVEL_ERROR, "error code " + code, null);
    }

    // timing

    public static int startTrace(String name) {
        return startTimer(name);
    }

    public static int beginTrace(String name) {
        return startTimer(name);
    }

    public static int startPerf(String name) {
        return startTimer(name);
    }

    public static int startTiming(String name) {
        return startTimer(name);
    }

    public static int logPerf(String name) {
        return startTimer(name);
    }

    public static synchronized int startTimer(String name) {
        // Each call takes the next number, so ids 0, 1, 2 and so on go out in call order.
        int id = sNextTimerId++;
        sTimerNames.put(id, name);
        // elapsedRealtime counts from boot and is monotonic, so changing the wall clock does not
        // skew the time measured.
        sTimerStarts.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    public static void endTrace(Integer id) {
        stopTimer(id);
    }

    public static void endPerf(Integer id) {
        stopTimer(id);
    }

    public static void endTiming(Integer id) {
        stopTimer(id);
    }

    /**
     * This overload takes an Integer, so verbose with a boxed id ends a timer while
     * verbose(String) logs; log and e behave the same way.
     */
    public static void verbose(Integer id) {
        stopTimer(id);
    }

    public static void log(Integer id) {
        stopTimer(id);
    }

    public static void e(Integer id) {
        stopTimer(id);
    }

    /**
     * Logs the time since the start call that returned id, and forgets the id; an id that is not
     * running logs nothing.
     */
    public static synchronized void stopTimer(Integer id) {
        // Both entries are removed, so a second stop with the same id finds no start and logs
        // nothing.
        String name = sTimerNames.remove(id);
        Long start = sTimerStarts.remove(id);
        if (start != null) {
            // A timer started at 1000 ms and stopped at 1250 ms logs "name took 250 ms" at info,
            // which the default level lets through.
            log(LEVEL_INFO, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms", null);
        }
    }
}
