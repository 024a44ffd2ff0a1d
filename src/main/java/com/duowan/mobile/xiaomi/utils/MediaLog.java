/*
 * Static wrappers that send every message to YYLogger under the single tag yy-media. The plain
 * message methods ignore the object argument. The WithSource methods prefix the message with the
 * object's text and a colon. logError and logWarning pass that text as the message alongside the
 * throwable.
 */
package com.duowan.mobile.xiaomi.utils;

import com.duowan.mobile.util.YYLogger;

public class MediaLog {

    public static final String TAG = "yy-media";
    
    public static void logDebug(final Object object, final String message) {
        YYLogger.debug(TAG, message);
    }
    /**
     * A null object throws NullPointerException from toString before anything is logged.
     */
    public static void logDebugWithSource(final Object object, final String message) {
        YYLogger.warn(TAG, object.toString() + ":" + message);
    }
    public static void logInfo(final Object objct, final String message) {
        YYLogger.verbose(TAG, message);
    }
    public static void logErrorWithSource(final Object object, final String message) {
        YYLogger.error(TAG, object.toString() + ":" + message);
    }
    
    public static void logError(final Object object, final Throwable throwable) {
        YYLogger.error(TAG, object.toString(), throwable);
    }

    public static void logWarning(final Object object, final Throwable throwable) {
        YYLogger.debug(TAG, object.toString(), throwable);
    }
    public static void logVerbose(final Object object, final String message) {
        YYLogger.info(TAG, message);
    }
    

}
