/*
 * Holds the text and width for a wall item, read from optional JSON fields, with a reference to
 * its owning metadata.
 */
package com.xiaomi.channel.util;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

class WallTextData implements Serializable {

    private static final long serialVersionUID = 1;

    final WallUtils$WallMetaData meta;
    public String text;
    public int width;

    public WallTextData(WallUtils$WallMetaData meta, JSONObject json) {
        this.meta = meta;
        // -1 stays only when json is null. When json is given but has no "width", optInt gives 0.
        this.width = -1;
        if (json != null) {
            // Missing text reads as "" and stays empty, while non-empty text is bracketed, so "hi"
            // becomes "[hi]".
            text = TextUtils.isEmpty(json.optString("text")) ? json.optString("text") : ("[" + json.optString("text") +"]");
            width = json.optInt("width");
        }
    }
}
