/*
 * Wraps the app's default SharedPreferences in static getters and setters keyed by string. Most
 * pairs of names simply forward to one numbered core method. The SharedPreferences overloads work
 * on any preferences object. Each write is committed at once with commit(). A static observer list
 * is kept apart from the writes: observers hear of a change only when a caller runs
 * notifyObservers itself, because no put method here calls it. The dump helpers log every entry of
 * a preferences file as "key:value" lines.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.channel.common.data.AppGlobals;

import java.util.ArrayList;
import java.util.Map;

public abstract class PreferenceUtils {

    public static final String COUNTRY_PREF_KEY = "country";
    public static final String MYCARD_THEME_INDEX_PREF_KEY = "pref_current_mycard_theme_index";
    public static final String GRF_TIPS_PREF_KEY = "pref_grf_tips";
    public static final String MYCARD_TIP_SHOWN_PREF_KEY = "pref_mycard_tip_shown";
    public static final String LAST_RELATION_TS_KEY = "key_last_relation_ts";
    public static final String LOCALE_KEY = "key_locale";
    public static final String SMILEY_DOWNLOADED_KEY = "smiley_downloaded";
    public static final String HIDE_BIRTHDAY_YEAR_KEY = "is_hide_birthday_year";
    public static final String FIRST_VOIP_KEY = "is_first_voip";
    public static final String WH_BACKGROUND_PATH_KEY = "pref_current_wh_background_path";
    public static final String WW_BACKGROUND_PATH_KEY = "pref_current_ww_background_path";
    public static final String NEARBY_VIEW_MODE_LIST_KEY = "pref_key_nearby_view_mode_list";

    /**
     * Returns defValue only when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a value of another type, and every typed getter below does the same.
     */
    public static String getString3(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void logDefaultPreferences(Context context) {
        dumpPreferences(PreferenceManager.getDefaultSharedPreferences(context), "default preference:");
    }

    /**
     * commit() writes synchronously on the calling thread. Its boolean success result is dropped,
     * so a failed write goes unreported to the caller.
     */
    public static void putFloat2(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putLong2(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A missing key counts as 0, so the first call stores 1. Incrementing Integer.MAX_VALUE wraps
     * to Integer.MIN_VALUE, as Java int arithmetic does.
     */
    public static void incrementInt(SharedPreferences preferences, String key) {
        int val = preferences.getInt(key, 0);
        val++;
        preferences.edit().putInt(key, val).commit();
    }

    /**
     * The stored value is read, added to and written back. A negative value lowers the count, and
     * a missing key starts at 0; addLong follows the same rule with a long.
     */
    public static void addInt(SharedPreferences preferences, String key, int value) {
        int val = preferences.getInt(key, 0);
        val += value;
        preferences.edit().putInt(key, val).commit();
    }

    public static void addLong(SharedPreferences preferences, String key, long value) {
        long val = preferences.getLong(key, 0L);
        val += value;
        preferences.edit().putLong(key, val).commit();
    }

    /**
     * Static, so one list is shared by every caller in the process. Observers stay registered
     * until removeObserver is called.
     */
    private static final ArrayList<PrefObserver> observers = new ArrayList<PrefObserver>();

    public static void addObserver(PrefObserver ob) {
        observers.add(ob);
    }

    /**
     * Observers are called in the order they were added, on the caller's thread. An observer added
     * twice is called twice.
     */
    public static void notifyObservers(String key, Object value) {
        for (PrefObserver ob : observers) {
            ob.onPreferenceChanged(key, value);
        }
    }

    public static boolean containsKey(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(key);
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Reads the application's default preferences, so no Context is needed from the caller;
     * getBooleanPref and putBooleanPref do the same.
     */
    public static boolean hasPreference(String key) {
        return containsKey(AppGlobals.getApplication(), key);
    }

    public static boolean getBooleanPref(String key, boolean defValue) {
        return getBoolean2(AppGlobals.getApplication(), key, defValue);
    }

    public static float getFloat2(Context context, String key, float defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(key, defValue);
    }

    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defValue);
    }

    /**
     * Resolves the default preferences of context and uses the same read, add 1 and commit step as
     * the SharedPreferences overload.
     */
    public static void incrementInt(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        incrementInt(preferences, key);
    }

    public static void putString2(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean2(context, key, defValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        // Forwards to getBoolean2 with false as the default.
        return getBoolean2(context, key, false);
    }

    public static boolean getBooleanSetting(Context context, String key, boolean defValue) {
        return getBoolean2(context, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong2(context, key, defValue);
    }

    public static int getSettingInt(Context context, String key, int defValue) {
        return getInt2(context, key, defValue);
    }

    public static String getSettingString(Context context, String key, String defValue) {
        return getString3(context, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString3(context, key, defValue);
    }

    /**
     * Reads the default preferences and writes them to the log, so a diagnosis carries them.
     */
    public static void load(Context context) {
        logDefaultPreferences(context);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean2(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean2(context, key, value);
    }

    public static void setSettingBoolean(Context context, String key, boolean value) {
        putBoolean2(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        putLong2(context, key, value);
    }

    public static void setSettingLong(Context context, String key, long value) {
        putLong2(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putString2(context, key, value);
    }

    public static void putValue(Context context, String key, String value) {
        putString2(context, key, value);
    }

    public static void setSettingString(Context context, String key, String value) {
        putString2(context, key, value);
    }

    /**
     * getAll() returns a map, so the order of the lines follows that map's iteration and not the
     * order the keys were written. The message heads the text on a line of its own.
     */
    private static void dumpPreferences(SharedPreferences preferences, String message) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(message);
        sBuffer.append("\n");
        Map<String, ?> entries = preferences.getAll();
        for (String key : entries.keySet()) {
            sBuffer.append(key);
            sBuffer.append(":");
            sBuffer.append(entries.get(key));
            sBuffer.append("\n");
        }
        MyLog.log(sBuffer.toString());
    }

    /**
     * Matches by identity (==), not equals, and removes only the first match. The break is needed
     * because removing from an ArrayList inside its for-each loop and then iterating on would
     * throw ConcurrentModificationException.
     */
    public static void removeObserver(PrefObserver ob) {
        for (PrefObserver observer : observers) {
            if (observer == ob) {
                observers.remove(observer);
                break;
            }
        }
    }

    public static void putBooleanPref(String key, boolean value) {
        putBoolean2(AppGlobals.getApplication(), key, value);
    }

    public static void removePreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    /**
     * @param name name of the preference file
     */
    public static void logSharedPreferences(Context context, String name) {
        // Opens the named file, not the default one. If no file of that name exists, Android
        // returns empty preferences, so the log holds the name alone.
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        dumpPreferences(preferences, name);
    }

    public interface PrefObserver {

        /**
         * value is whatever object the caller passed to notifyObservers. Nothing here checks that
         * it matches the stored value.
         */
        public void onPreferenceChanged(String key, Object value);
    }
}
