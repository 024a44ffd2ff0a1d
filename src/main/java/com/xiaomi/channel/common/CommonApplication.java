/*
 * Base Android Application that keeps process-wide state in static fields: the main-thread
 * Handler, a server time offset mirrored into preferences, and a locked counter for ids and
 * request codes. mainHandler stays null until onCreate runs, so getMainHandler and getHandler
 * return null before that. Many getters only forward to another method. Overriding the base method
 * therefore changes every alias at once; for example, overriding getThirdPartyType also changes
 * getExternalIdType and getBindType. Helper objects such as VoipUtils and CommonFsUtils are
 * created on first request and reused afterwards.
 */
package com.xiaomi.channel.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.sns.SnsBinder;
import com.xiaomi.channel.common.utils.CommonFsUtils;
import com.xiaomi.channel.common.utils.PinyinUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.VoipUtils;

public abstract class CommonApplication extends Application {
    public static final String LOCAL_SERVER_OFFSET_KEY = "local_server_offset";
    public static final String LOGIN_TIME_KEY = "login_time";
    protected static Handler mainHandler = null;
    /**
     * Holds the offset in memory; both setServerOffset overloads write it here and under
     * LOCAL_SERVER_OFFSET_KEY, so the two copies keep the same value.
     */
    public static long serverOffset = 0;
    /**
     * The counter starts at 101 on each process start because it is not persisted. If it passes
     * Integer.MAX_VALUE, it wraps to negative values.
     */
    private static int sIdCounter = 101;
    private static Object sIdLock = new Object();
    protected CommonFsUtils fsUtils = null;
    protected VoipUtils voipUtils2 = null;

    public static void setServerOffset(long offset) {
        serverOffset = offset;
        PreferenceUtils.putLong(AppGlobals.getApplication(), LOCAL_SERVER_OFFSET_KEY, offset);
    }

    /**
     * Works like the one-argument form, but saves the value through the given context instead of
     * the global application.
     */
    public static void setServerOffset(Context context, long offset) {
        serverOffset = offset;
        PreferenceUtils.putLong(context, LOCAL_SERVER_OFFSET_KEY, offset);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int nextId() {
        int i;
        // The read and the increment happen under one lock, so two threads never receive the same
        // value. The first call returns 101 and the next returns 102.
        synchronized (sIdLock) {
            i = sIdCounter;
            sIdCounter = i + 1;
        }
        return i;
    }

    /**
     * nextRequestCode, generateRequestCode and generateUniqueId all draw from the same counter. A
     * value returned by one of them is therefore not returned by the others until the counter
     * wraps.
     */
    public static int nextRequestCode() {
        return nextId();
    }

    public static int generateRequestCode() {
        return nextId();
    }

    public static int generateUniqueId() {
        return nextId();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    /**
     * Keeps the time of the last sign-in in the preferences under LOGIN_TIME_KEY.
     */
    public static void setLoginTime(long time) {
        PreferenceUtils.putLong(AppGlobals.getApplication(), LOGIN_TIME_KEY, time);
    }

    public abstract String getAppName();

    public VoipUtils getVoipUtils() {
        // The instance is created on first call; getCallHelper returns this same object.
        if (this.voipUtils2 == null) {
            this.voipUtils2 = new VoipUtils();
        }
        return this.voipUtils2;
    }

    public void onPreInit() {
    }

    public void onPostInit() {
    }

    public SnsBinder getSnsManager() {
        return SnsBinder.getInstance();
    }

    /**
     * The binder of the SNS that getThirdPartyType names.
     */
    public SnsBinder getSinaBinder() {
        return getSnsManager();
    }

    public VoipUtils getCallHelper() {
        return getVoipUtils();
    }

    /**
     * The base class returns 0; a subclass overrides this to report another channel.
     */
    public int getChannelId() {
        return 0;
    }

    public String getThirdPartyType() {
        return "SINA_WEIBO";
    }

    public String getExternalIdType() {
        return getThirdPartyType();
    }

    public String getBindType() {
        return getThirdPartyType();
    }

    public String getServerUrl() {
        return NetworkEndpoints.secondaryAccountId;
    }

    /**
     * The base class returns null, so callers must handle a missing token.
     */
    public String getOptionalToken() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.init(getApplicationContext());
        PinyinUtils.init();
        // The check keeps the first Handler. A Handler built with no Looper argument binds to the
        // calling thread, which is the main thread during onCreate.
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
    }

    public CommonFsUtils getFsUtils() {
        // CommonFsUtils is created on first request; later calls return the same object.
        if (this.fsUtils == null) {
            this.fsUtils = new CommonFsUtils();
        }
        return this.fsUtils;
    }
}
