/*
 * Holds shared preference keys, intent action strings, storage paths and size limits as static
 * constants. The class is abstract and has no methods, so it serves only as a namespace.
 */
package com.xiaomi.channel.common;

public abstract class CommonConstants {
    /**
     * Each directory path starts and ends with a slash, so a file name such as CROP_TEMP_FILE can
     * be appended directly.
     */
    public static final String AVATAR_DIR = "/miliao/avatars/";
    public static final int AVATAR_THUMB_SIZE = 140;
    public static final String COMPRESS_TEMP_FILE = "compressTemp.jpg";
    public static final String CROP_TEMP_FILE = "cropTemp.jpg";
    public static final String DESC_KEY = "desc";
    public static final String FORCE_UPGRADE_ACTION = "com.xiaomi.channel.FORCE_UPGRADE";
    public static final String KEY_WORDS_KEY = "keyWords";
    public static final String LAST_VERSION_CHECK_TIME_KEY = "pref_last_version_check_time";
    public static final String LOGIN_MIID_KEY = "login_miid";
    public static final String LOGIN_PASSWORD_KEY = "login_password";
    public static final String MAP_DIR = "/miliao/maps/";
    /**
     * The height and width limits are both 720.
     */
    public static final int MAX_IMAGE_HEIGHT = 720;
    public static final int MAX_IMAGE_WIDTH = 720;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    /**
     * The name comes first and the alias second in parentheses: "name" and "alias" give "name
     * (alias)".
     */
    public static final String NAME_WITH_ALIAS_FORMAT = "%s (%s)";
    /**
     * An eleven-digit length.
     */
    public static final int PHONE_NUMBER_LENGTH = 11;
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final int UNIQUE_ID_BASE = 1000001;
    public static final String UPGRADE_ACTION = "com.xiaomi.channel.UPGRADE";
    public static final String TEMP_DIR = "/miliao/.temp/";
    public static final String TYPE_KEY = "type";
}
