package com.xiaomi.channel.util;

import android.app.Activity;

public class ToastUtil {
    /**
     * show toast.
     * @param context Activity
     * @param msgId resId
     */
    public static void showToast(Activity context, int msgId) {
        // A null activity is ignored. runOnUiThread lets callers run on any thread.
        if (context != null) {
            context.runOnUiThread(new ToastResourceRunnable(context, msgId));
        }
    }

    /**
     * show toast.
     * @param context Activity
     * @param msg String
     */
    public static void showToastText(Activity context, String msg) {
        // Same threading and null rule as showToast.
        if (context != null) {
            context.runOnUiThread(new ToastTextRunnable(context, msg));
        }
    }
}
