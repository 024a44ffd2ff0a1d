/*
 * Stores the chosen name card theme index in preferences and recognises theme codes in scanned
 * barcode text. A scanned text counts as a theme link when it ends in "#" plus digits, after
 * either a fixed web address pattern or a fixed tag pattern. The digits after the last "#" are
 * then taken as the theme index. Both patterns are compiled on first use and kept in static
 * fields.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.util.regex.Pattern;

public class ThemeUtils {
    public static int getThemeIndex(Context context) {
        // Falls back to index 0 when nothing has been saved.
        return PreferenceUtils.getInt2(context, "pref_current_mycard_theme_index", 0);
    }

    public static Pair<String, String> parseThemeCode(com.google.zxing.Result result) {
        String themeIndex = null;
        String themeLink = null;
        if (result != null) {
            themeLink = result.getText();
            if (!TextUtils.isEmpty(themeLink)) {
                themeLink = themeLink.trim();
                if (isThemeLink(themeLink)) {
                    // Trimming first matters because both patterns require the digits at the very
                    // end; for text ending in "#12", the last token is "12".
                    String[] tokens = themeLink.split("#");
                    themeIndex = tokens[tokens.length - 1];
                }
            }
        }
        // The first value is null unless the text is a theme link; the second is the scanned text,
        // trimmed when non-empty, or null for a null result.
        return new Pair<String, String>(themeIndex, themeLink);
    }

    public static void setThemeIndex(Context context, int index) {
        PreferenceUtils.putInt2(context, "pref_current_mycard_theme_index", index);
    }

    public static final boolean isThemeLink(String link) {
        return ThemeUtils.isMiliUrl(link) || ThemeUtils.isMiliaoTag(link);
    }

    protected static Pattern urlPattern = null;

    public static final boolean isMiliUrl(String url) {
        if (ThemeUtils.urlPattern == null) {
            try {
                ThemeUtils.urlPattern = Pattern.compile("http\\:\\/\\/mili\\.im\\/(\\S+)\\#(\\d+)$");
            } catch (Throwable e) {
                MyLog.logException(e);
            }
        }

        // find rather than matches lets the pattern start anywhere in the text, while $ still pins
        // the digits to its end; null or empty text gives false.
        return (TextUtils.isEmpty(url)) == true ? false : ThemeUtils.urlPattern.matcher(url).find();
    }

    protected static Pattern suffixPattern = null;

    public static final boolean isMiliaoTag(String tag) {
        if (ThemeUtils.suffixPattern == null) {
            try {
                ThemeUtils.suffixPattern = Pattern.compile("\\#miliao\\#(\\d+)$");
            } catch (Throwable e) {
                MyLog.logException(e);
            }
        }
        // Same check as isMiliUrl but against the tag pattern, so a tag followed by digits at the
        // end of longer text also matches.
        return (TextUtils.isEmpty(tag)) == true ? false : ThemeUtils.suffixPattern.matcher(tag).find();
    }
}
