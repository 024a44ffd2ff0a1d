/*
 * Holds an app target for a wall item, read from JSON, with a reference to its owning metadata.
 */
package com.xiaomi.channel.util;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class WallAppData implements Serializable {

    private static final long serialVersionUID = 132903423778L;

    final WallUtils$WallMetaData meta;

    public String app;
    public String apkPath;
    public String action;
    public String extra;
    public String type;
    public String hint;


    /**
     * A null json leaves every field null. Otherwise all six keys are required, because getString
     * throws JSONException when any of them is missing.
     */
    public WallAppData(WallUtils$WallMetaData meta, JSONObject json) throws JSONException {
        this.meta = meta;
        if (json != null) {
            app = json.getString("app");
            apkPath = json.getString("apk_path");
            action = json.getString("action");
            extra = json.getString("extra");
            type = json.getString("type");
            hint = json.getString("hint");
            // This replaces the value read above. A non-empty hint is wrapped in brackets, so
            // "new" becomes "[new]", while an empty one stays empty.
            hint = TextUtils.isEmpty(json.getString("hint")) ? json.getString("hint")
                    : ("[" + json.getString("hint") + "]");
        }
    }

}
