/*
 * Holds one group member's account, nick, icon URL, join time and role, and converts them to and
 * from a JSON object string, using the KEY_ constants as field names. Only those five fields take
 * part in the JSON. groupId, groupBuddyId and memberType are set through setters and are neither
 * written nor read as JSON.
 */
package com.xiaomi.channel.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member of a big group, as the group's member list holds it; it is read from and written to
 * the JSON of that list.
 */
public class GroupMember {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NICK = "nick";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_JOIN_TIME = "joinTime";
    private static final String KEY_ROLE = "role";

    private String account;
    private String nick;
    private String iconUrl;
    private long joinTime;
    private int role;
    /**
     * These three fields have setters but no getters here, and toJson leaves them out.
     */
    private String groupId;
    private String groupBuddyId;
    private int memberType;

    public GroupMember() {
    }

    public GroupMember(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object. Missing keys do not throw; they
        // fall back to the opt defaults, empty text for strings and 0 for the numbers.
        JSONObject obj = new JSONObject(json);
        this.account = obj.optString(KEY_ACCOUNT);
        this.nick = obj.optString(KEY_NICK);
        this.iconUrl = obj.optString(KEY_ICON_URL);
        this.joinTime = obj.optLong(KEY_JOIN_TIME);
        this.role = obj.optInt(KEY_ROLE);
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // In org.json, putting a null value removes the key. A null account, nick or icon URL
            // is therefore left out of the output, and reads back through the JSON constructor as
            // empty text rather than null.
            obj.put(KEY_ACCOUNT, account);
            obj.put(KEY_NICK, nick);
            obj.put(KEY_ICON_URL, iconUrl);
            obj.put(KEY_JOIN_TIME, joinTime);
            obj.put(KEY_ROLE, role);
        } catch (JSONException e) {
            // put fails only for non-finite numbers, which none of these fields can hold
        }
        return obj.toString();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupBuddyId(String groupBuddyId) {
        this.groupBuddyId = groupBuddyId;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
