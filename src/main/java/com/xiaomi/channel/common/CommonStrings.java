/*
 * Copies the app's R.string ids into constants under the same names. Renaming a string resource
 * therefore means renaming its constant here too.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * String resource ids used by the common library.
 */
public final class CommonStrings {
    public static final int cancel = R.string.cancel;
    public static final int confirm_delete_background = R.string.confirm_delete_background;
    public static final int delete_failed = R.string.delete_failed;
    public static final int delete_succeeded = R.string.delete_succeeded;
    public static final int image_not_loaded = R.string.image_not_loaded;
    public static final int image_saved_to = R.string.image_saved_to;
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int new_password_empty = R.string.new_password_empty;
    public static final int ok = R.string.ok;
    public static final int old_password_empty = R.string.old_password_empty;
    public static final int save_image_failed = R.string.save_image_failed;
    public static final int switching_language = R.string.switching_language;
    public static final int wrong_password = R.string.wrong_password;
}
