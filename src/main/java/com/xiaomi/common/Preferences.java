/*
 * Keeps the statistics settings in one private SharedPreferences file: a random install id made on
 * first request, and a flag that records whether the phone description has been sent. The flag
 * reads false until setPhoneInfoSent changes it. Every access opens the same file by name, so all
 * callers in the program share one copy of these values.
 */
package com.xiaomi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * The statistics' own settings: the install's id and whether the phone's description has been
 * sent.
 */
public class Preferences {
    private static final String PREF_NAME = "com.xiaomi.common.stat";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_PHONE_INFO_SENT = "phone_info_sent";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences pref = get(context);
        String uuid = pref.getString(KEY_UUID, null);
        // The method is synchronized so that two threads in this process cannot each make and
        // store a different id on the first call. commit writes before returning, so the id is
        // saved before any caller uses it.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static boolean isPhoneInfoSent(Context context) {
        return get(context).getBoolean(KEY_PHONE_INFO_SENT, false);
    }

    public static void setPhoneInfoSent(Context context, boolean sent) {
        get(context).edit().putBoolean(KEY_PHONE_INFO_SENT, sent).commit();
    }

    /**
     * The phone's maker, model, Android release and language, joined by ";".
     */
    public static String getPhoneInfo(Context context) {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + Locale.getDefault().toString();
    }
}
