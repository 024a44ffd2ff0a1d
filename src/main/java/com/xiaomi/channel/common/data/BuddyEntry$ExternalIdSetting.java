package com.xiaomi.channel.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One external-id binding. It is parceled as its JSON text, so the fields sent through a Parcel
 * are exactly those in toJsonObject and readFromJson.
 */
public class BuddyEntry$ExternalIdSetting implements Parcelable {
    public static final int FLAG_BINDED = 1;
    public static final int FLAG_VERIFIED = 2;
    public static final int FLAG_PRIMARY = 4;
    public static final Parcelable.Creator<BuddyEntry$ExternalIdSetting> CREATOR = new ExternalIdSettingCreator();
    public int flags;
    public String bindType;
    /**
     * binded and verified are boxed, but every path here sets them to a non-null value.
     */
    public Boolean binded;
    public Boolean verified;
    public String settingName;
    public String url;
    public String contactValue;

    public BuddyEntry$ExternalIdSetting() {
        this.flags = 0;
        this.bindType = "";
        this.binded = false;
        this.verified = false;
        this.settingName = "";
        this.url = "";
        this.contactValue = "";
        this.binded = false;
        this.flags = 0;
        this.bindType = "";
        this.contactValue = "";
    }

    /**
     * Rebuilds from the JSON string. If that string cannot be parsed or lacks bind_type, setting
     * is null and the field copies below throw.
     */
    BuddyEntry$ExternalIdSetting(Parcel source) {
        this.flags = 0;
        this.bindType = "";
        this.binded = false;
        this.verified = false;
        this.settingName = "";
        this.url = "";
        this.contactValue = "";
        BuddyEntry$ExternalIdSetting setting = BuddyEntry.parseExternalIdSettingJson(source.readString());
        this.binded = setting.binded;
        this.contactValue = setting.contactValue;
        this.flags = setting.flags;
        this.bindType = setting.bindType;
        this.verified = setting.verified;
        this.settingName = setting.settingName;
        this.url = setting.url;
    }

    public BuddyEntry$ExternalIdSetting(String jsonStr) throws JSONException {
        this.flags = 0;
        this.bindType = "";
        this.binded = false;
        this.verified = false;
        this.settingName = "";
        this.url = "";
        this.contactValue = "";
        this.readFromJson(new JSONObject(jsonStr));
    }

    public BuddyEntry$ExternalIdSetting(JSONObject jsonObj) throws JSONException {
        this.flags = 0;
        this.bindType = "";
        this.binded = false;
        this.verified = false;
        this.settingName = "";
        this.url = "";
        this.contactValue = "";
        this.readFromJson(jsonObj);
    }

    /**
     * True if any bit of flag is set in value; a combined mask such as FLAG_BINDED | FLAG_VERIFIED
     * passes when either bit is present.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonData;
        try {
            jsonData = new JSONObject();
            jsonData.put("binded", this.binded);
            jsonData.put("contact_value", this.contactValue);
            jsonData.put("flags", this.flags);
            jsonData.put("bind_type", this.bindType);
            jsonData.put("verified", this.verified);
            jsonData.put("name", this.settingName);
            jsonData.put("url", this.url);
        } catch(JSONException e) {
            MyLog.logException(e);
            jsonData = null;
        }
        return jsonData;
    }

    /**
     * Only bind_type is required and throws when missing; every other key falls back to "", false
     * or 0.
     */
    protected void readFromJson(JSONObject jsonObj) throws JSONException {
        this.bindType = jsonObj.getString("bind_type");
        this.contactValue = jsonObj.optString("contact_value", "");
        this.verified = jsonObj.optBoolean("verified", false);
        this.settingName = jsonObj.optString("name", "");
        this.url = jsonObj.optString("url", "");
        this.binded = jsonObj.optBoolean("binded", false);
        this.flags = jsonObj.optInt("flags", 0);
    }

    public boolean isFlagSet(int flag) {
        return hasFlag(this.flags, flag);
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    public void removeFlag(int flag) {
        this.flags &= ~flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // A setting whose JSON cannot be built is written as "", which the Parcel constructor then
        // fails to parse.
        dest.writeString(this.toString());
    }

    @Override
    public String toString() {
        JSONObject json = this.toJsonObject();
        return json==null? "":json.toString();
    }
}
