/*
 * Remembers the default locale under "last_locale" and, when the current one differs
 * case-insensitively from the remembered one, sets "last_open_ts" to -1. On the first call nothing
 * is stored yet, so only the current locale is recorded.
 */
package com.xiaomi.channel.recommend;

import android.content.Context;

import com.xiaomi.channel.util.MLPreferenceUtils;

import java.util.Locale;

public class LocaleChangeHelper {
    public static final String LAST_LOCALE = "last_locale";

    public static void checkLocaleChange(Context context) {
        String lastLocale = MLPreferenceUtils.getString(context, LAST_LOCALE, null);
        Locale currentLocale = Locale.getDefault();
        if (lastLocale != null && !lastLocale.equalsIgnoreCase(currentLocale.toString())) {
            onLocaleChanged(context, lastLocale, currentLocale);
        }
        // Runs on every call, so the stored value always reflects the latest locale checked.
        MLPreferenceUtils.putString2(context, LAST_LOCALE, Locale.getDefault().toString());
    }

    private static void onLocaleChanged(Context context, String lastLocale, Locale currentLocale) {
        resetLastOpenTime(context);
    }

    private static void resetLastOpenTime(Context context) {
        MLPreferenceUtils.putLong2(context, "last_open_ts", -1L);
    }
}
