/*
 * Maps server status strings to integer codes, keeping a String and int constant pair for each
 * status.
 */
package com.xiaomi.channel.common.network;

public final class MessageStatus {
    public static final String UNKNOWN = "UNKNOWN";
    public static final int UNKNOWN_CODE = -1;
    public static final String IGNORED = "IGNORED";
    public static final int IGNORED_CODE = 0;
    public static final String PROCESSING = "PROCESSING";
    public static final int PROCESSING_CODE = 1;
    public static final String READY = "READY";
    public static final int READY_CODE = 2;
    public static final String FAIL = "FAIL";
    public static final int FAIL_CODE = 3;
    public static final String USERAW = "USERAW";
    public static final int USERAW_CODE = 4;

    /**
     * Matching ignores case, so "ready" and "READY" both give READY_CODE (2); a null status
     * matches nothing, because equalsIgnoreCase(null) is false, and yields UNKNOWN_CODE (-1).
     */
    public static int parseStatus(String status) {
        /**
         * 没解析出来的统一返回UNKNOWN_CODE
         */
        if (IGNORED.equalsIgnoreCase(status)) {
            return IGNORED_CODE;
        } else if (PROCESSING.equalsIgnoreCase(status)) {
            return PROCESSING_CODE;
        } else if (READY.equalsIgnoreCase(status)) {
            return READY_CODE;
        } else if (FAIL.equalsIgnoreCase(status)) {
            return FAIL_CODE;
        } else if (USERAW.equalsIgnoreCase(status)) {
            return USERAW_CODE;
        } else {
            return UNKNOWN_CODE;
        }
    }
}
