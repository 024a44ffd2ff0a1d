/*
 * Checked exception for network failures. Its message comes either from an error type, where
 * TYPE_NO_NETWORK selects its own text and any other value a generic one, or from the caller.
 */
package com.xiaomi.channel.sync;

public class NetworkException extends Exception {
    private static final long serialVersionUID = -5940779975483229912L;

    public static final int TYPE_NO_NETWORK = 1;

    private static String getErrorMessage(int errorType) {
        switch (errorType) {
            case TYPE_NO_NETWORK:
                return "没有网络";
            default:
                return "网络连接出错";
        }
    }

    NetworkException(int errorType) {
        super(getErrorMessage(errorType));
    }

    NetworkException(String detailMessage) {
        super(detailMessage);
    }

    NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
