/*
 * Reads a width and height from a JSON object into a small value holder.
 */
package com.xiaomi.channel.openApp;

import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSize {
    public int width;
    public int height;

    private ItemSize() {}

    /**
     * Returns null for a null or empty string. Malformed JSON still yields an instance with both
     * sizes 0, and a missing or non-numeric key also reads as 0, so a zero size cannot be told
     * apart from a parse failure.
     */
    public static ItemSize parse(String json) {
        ItemSize size = null;

        if (!TextUtils.isEmpty(json)) {
            size = new ItemSize();

            try {
                JSONObject object = new JSONObject(json);
                size.width = object.optInt("width", 0);
                size.height = object.optInt("height", 0);
            } catch (JSONException e) {
                MyLog.error("optional 出错", e);
                e.printStackTrace();
            }
        }

        return size;
    }
}
