/*
 * Parses one friend entry from JSON. getLong and getString throw JSONException when "username" or
 * "nickname" is missing, while a missing "icon" gives an empty string.
 */
package com.xiaomi.channel.common.namecard;

import org.json.JSONException;
import org.json.JSONObject;

class FriendInfo {
    public String iconUrl;
    public String nickname;
    public long userId;

    public FriendInfo(JSONObject jsonobject) throws JSONException {
        userId = jsonobject.getLong("username");
        nickname = jsonobject.getString("nickname");
        iconUrl = jsonobject.optString("icon");
    }
}
