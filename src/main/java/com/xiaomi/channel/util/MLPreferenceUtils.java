/*
 * Reads and writes the app's settings through typed getters and setters, with one key constant for
 * each setting, built on the getBoolean2, putBoolean2 and related helpers. The log-off, night mode
 * and notification settings take a Context. The nearby settings always use the application from
 * AppGlobals, so they can be read where no context is at hand. Notification modes go through
 * getMode, which accepts a value stored as an int or as the string a list preference saves.
 * Friend-verify settings are translated between the strings in preferences and the PrivacySettings
 * integers by their position in VERIFY_VALUES.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.sync.PrivacySettings;

/**
 * The program's own preferences on top of the common helpers: every value lives in the default
 * preferences of the given context, or of the application where no context is passed.
 */
public class MLPreferenceUtils extends PreferenceUtils {

    public static final String LOGGED_OFF_KEY = "pref_logged_off";
    public static final String JUST_REGISTERED_KEY = "pref_just_registered";
    public static final String NIGHT_MODE_KEY = "pref_night_mode";
    public static final String NEARBY_HIDDEN_KEY = "pref_nearby_hidden";
    public static final String NEARBY_DURATION_KEY = "pref_nearby_duration";
    public static final String NEARBY_RADIUS_KEY = "pref_nearby_radius";
    public static final String LBS_GENDER_FILTER_KEY = "pref_lbs_gender_filter";
    public static final String MESSAGE_NOTIFICATION_KEY = "pref_msg_notification";
    public static final String GROUP_NOTIFICATION_KEY = "pref_group_notification";
    public static final String NEW_NOTIFICATION_KEY = "pref_new_noti_msg_notification";
    public static final String PPL_NOTIFICATION_KEY = "pref_bump_notification";
    public static final String SIXIN_NOTIFICATION_KEY = "sixin_remind_setting";

    // notify mode bits: 1 vibrate, 2 ring
    public static final int NOTIFY_DEFAULT = 3;

    // friend verify values of "pref_fri_varify", in the order of PrivacySettings.FRIEND_VERIFY_*
    private static final String[] VERIFY_VALUES = {
            "ALLOW", "VARIFY", "ANSWER", "DENY"
    };

    /**
     * Only getMode reads through this; every other accessor here goes through the getBoolean2,
     * getInt2 and related helpers.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        return getBoolean2(context, key, false);
    }

    /**
     * Counts one more occurrence of the key in the given log file.
     */
    public static void record(SharedPreferences preferences, String key) {
        incrementInt(preferences, key);
    }

    /**
     * Counts one more occurrence of the key under the given mode, stored as "key_mode".
     */
    public static void record(SharedPreferences preferences, String key, int mode) {
        // The mode is folded into the key, so each mode keeps its own counter: key "share" with
        // mode 2 counts under "share_2", apart from "share" as counted by the two-argument form.
        incrementInt(preferences, key + "_" + mode);
    }

    // log off: the user left the account, so the channel must not be started again

    public static boolean isLoggedOff(Context context) {
        return getBoolean2(context, LOGGED_OFF_KEY, false);
    }

    public static void setLoggedOff(Context context, boolean loggedOff) {
        putBoolean2(context, LOGGED_OFF_KEY, loggedOff);
    }

    public static boolean isPreferenceSet(Context context) {
        return isLoggedOff(context);
    }

    /**
     * The service stays down while logged off or in night mode.
     */
    public static boolean isServiceDisabled(Context context) {
        // Either flag alone is enough, and both are read again on every call, so nothing is
        // cached.
        return isLoggedOff(context) || isNightMode(context);
    }

    public static void setJustRegistered(Context context, boolean justRegistered) {
        putBoolean2(context, JUST_REGISTERED_KEY, justRegistered);
    }

    public static boolean isNightMode(Context context) {
        return getBoolean2(context, NIGHT_MODE_KEY, false);
    }

    public static void setNightMode(Context context, boolean nightMode) {
        putBoolean2(context, NIGHT_MODE_KEY, nightMode);
    }

    // notification modes, bit 1 vibrate, bit 2 ring; list preferences store them as strings

    private static int getMode(Context context, String key, int defValue) {
        // getAll() is used instead of a typed getter because a typed getter throws
        // ClassCastException when the stored type differs, and these keys may hold an Integer
        // written in code or a String written by a list preference.
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                // A string such as "2" gives 2, and a non-numeric string such as "x" falls back to
                // defValue instead of throwing.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        // Reached for a missing key or for any other stored type, such as a Long or a Boolean,
        // which is not converted.
        return defValue;
    }

    public static int getMessageNotifyMode(Context context) {
        // NOTIFY_DEFAULT is 3, that is 1 | 2, so an unset message, group or new-notification mode
        // both vibrates and rings; the ppl and sixin modes below default to 0, with neither bit
        // set.
        return getMode(context, MESSAGE_NOTIFICATION_KEY, NOTIFY_DEFAULT);
    }

    public static int getGroupNotifyMode(Context context) {
        return getMode(context, GROUP_NOTIFICATION_KEY, NOTIFY_DEFAULT);
    }

    public static int getNotifyType(Context context) {
        return getGroupNotifyMode(context);
    }

    public static int getNewNotificationFlags(Context context) {
        return getMode(context, NEW_NOTIFICATION_KEY, NOTIFY_DEFAULT);
    }

    public static int getPplNotifyMode(Context context) {
        return getMode(context, PPL_NOTIFICATION_KEY, 0);
    }

    public static int getNotificationMode(Context context) {
        return getMode(context, SIXIN_NOTIFICATION_KEY, 0);
    }

    // friend verify

    public static int toConfirmFriendValue(String value) {
        // A linear search by position: the i-th string maps to FRIEND_VERIFY_ALLOW + i, so
        // "ANSWER" at index 2 gives FRIEND_VERIFY_ALLOW + 2. This holds only while the
        // FRIEND_VERIFY_* values are consecutive in that order.
        for (int i = 0; i < VERIFY_VALUES.length; i++) {
            if (VERIFY_VALUES[i].equals(value)) {
                return PrivacySettings.FRIEND_VERIFY_ALLOW + i;
            }
        }
        // A null or unknown string gives VERIFY_DEFAULT; so does a different letter case, since
        // equals is exact.
        return PrivacySettings.VERIFY_DEFAULT;
    }

    public static String toVerifyPreference(int confirmFriend) {
        // The inverse of toConfirmFriendValue: FRIEND_VERIFY_ALLOW + 3 gives index 3, "DENY".
        int index = confirmFriend - PrivacySettings.FRIEND_VERIFY_ALLOW;
        if (index < 0 || index >= VERIFY_VALUES.length) {
            // An integer outside the table falls back to the string for VERIFY_DEFAULT, so the
            // result is never null. This needs VERIFY_DEFAULT itself to lie in the table's range,
            // or the array access throws.
            index = PrivacySettings.VERIFY_DEFAULT - PrivacySettings.FRIEND_VERIFY_ALLOW;
        }
        return VERIFY_VALUES[index];
    }

    // nearby people, kept in the application's preferences

    public static int getLbsLevel() {
        // Gives LBS_LEVEL_FULL when the key was never written.
        return getInt2(AppGlobals.getApplication(), PrivacySettings.KEY_LBS_ACCESSIBILITY,
                PrivacySettings.LBS_LEVEL_FULL);
    }

    public static void setLbsLevel(int level) {
        putInt2(AppGlobals.getApplication(), PrivacySettings.KEY_LBS_ACCESSIBILITY, level);
    }

    /**
     * 2 shows both genders.
     */
    public static int getLbsGenderFilter() {
        return getInt2(AppGlobals.getApplication(), LBS_GENDER_FILTER_KEY, 2);
    }

    public static void setLbsGenderFilter(int genderFilter) {
        putInt2(AppGlobals.getApplication(), LBS_GENDER_FILTER_KEY, genderFilter);
    }

    public static boolean isNearbyHidden() {
        return getBoolean2(AppGlobals.getApplication(), NEARBY_HIDDEN_KEY, false);
    }

    public static void setNearbyHidden(boolean hidden) {
        putBoolean2(AppGlobals.getApplication(), NEARBY_HIDDEN_KEY, hidden);
    }

    /**
     * -1 means no limit.
     */
    public static long getNearbyDuration() {
        return getLong2(AppGlobals.getApplication(), NEARBY_DURATION_KEY, -1L);
    }

    public static void setNearbyDuration(long durationMillis) {
        putLong2(AppGlobals.getApplication(), NEARBY_DURATION_KEY, durationMillis);
    }

    /**
     * The time span sent with nearby queries, in seconds; zero or less sends none.
     */
    public static long getTimespan() {
        long duration = getNearbyDuration();
        // Converts milliseconds to whole seconds, truncating: 90000 gives 90 and 1500 gives 1. The
        // -1 "no limit" default, and any value of 0 or less, give 0.
        return duration > 0 ? duration / 1000 : 0;
    }

    public static int getNearbyRadius() {
        // Gives 0 when never set.
        return getInt2(AppGlobals.getApplication(), NEARBY_RADIUS_KEY, 0);
    }
}
