/*
 * Holds process-wide static state: the application, a debug flag, screen metrics, last location
 * and a shared download manager. init must run before getApplication, getContext, isDebuggable or
 * the screen fields are read; until then they keep their defaults of null, false and zero.
 * initNetwork is a separate step and leaves networkManager null until it runs.
 */
package com.xiaomi.channel.common.data;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.DownloadTaskManager;
import com.xiaomi.channel.common.utils.MyLog;

public abstract class AppGlobals {
    private static CommonApplication mApplication;
    private static boolean isDebuggale;
    public static float screenRate = 0.0F;
    public static float density = 0.0F;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Matrix screenMatrix;
    /**
     * Public and non-final, so callers can install another provider; the default loads the JID
     * from the account.
     */
    public static JidProvider jidProvider = new DefaultJidProvider();
    public static double latitude = 0.0D;
    public static double longitude = 0.0D;
    /**
     * The address of the last position found, when there is one.
     */
    public static String address;
    public static String appTag = "";
    public static DownloadTaskManager networkManager;
    public static DisplayMetrics displayMetrics;

    public static CommonApplication getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mApplication;
    }

    /**
     * Casts the application context, so the app's Application must be a CommonApplication or this
     * throws ClassCastException.
     */
    public static void init(Context context) {
        mApplication = ((CommonApplication) context.getApplicationContext());
        // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE
        boolean f = (0x2 & context.getApplicationInfo().flags) != 0;
        isDebuggale = f;
        initScreen(context);
    }

    /**
     * Each call builds a new manager and drops the reference to the previous one.
     */
    public static void initNetwork(Context context, Uri resolver) {
        networkManager = new DownloadTaskManager(context, 3, "managerKey", resolver);
    }

    private static void initScreen(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Density relative to 240 dpi: a 480-dpi screen gives 2.0, a 320-dpi one about 1.33.
        screenRate = displayMetrics.densityDpi / 240.0F;
        density = displayMetrics.density;

        screenMatrix = new Matrix();

        screenMatrix.setScale(screenRate, screenRate);
        MyLog.info("current screenRate = " + screenRate);
    }

    public static boolean isDebuggable() {
        return isDebuggale;
    }
}
