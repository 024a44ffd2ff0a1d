package com.duowan.mobile.xiaomi.utils;

import com.duowan.mobile.util.Logger2;

public class MediaLog {

    public static final String TAG = "yy-media";
    
    public static void logDebug(final Object object, final String message) {
        Logger2.debug(TAG, message);
    }
    public static void logDebugWithSource(final Object object, final String message) {
        Logger2.warn(TAG, object.toString() + ":" + message);
    }
    public static void logInfo(final Object objct, final String message) {
        Logger2.verbose(TAG, message);
    }
    public static void logErrorWithSource(final Object object, final String message) {
        Logger2.error(TAG, object.toString() + ":" + message);
    }
    
    public static void logError(final Object object, final Throwable throwable) {
        Logger2.error(TAG, object.toString(), throwable);
    }

    public static void logWarning(final Object object, final Throwable throwable) {
        Logger2.debug(TAG, object.toString(), throwable);
    }
    public static void logVerbose(final Object object, final String message) {
        Logger2.info(TAG, message);
    }
    

}
