/*
 * Holds one buddy's profile and relation data, sends part of it across processes as a Parcel, and
 * derives display and search values from the raw strings it stores. External IDs are kept as JSON
 * array text and decoded on each request into an ExternalIdMap of ExternalIdSetting lists keyed by
 * bind type. Work and detail info are JSON arrays that are parsed on every call to pick names,
 * with the raw text as a fallback when parsing fails. buildSearchIndex turns the buddy key,
 * nickname and remark name into a BuddyMatcher of lower-cased prefixes and pinyin keys, which
 * BuddyFilter then queries. Gender strings are normalized against a two-item string resource, so
 * those helpers need the application global to be set up.
 */
package com.xiaomi.channel.common.data;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonResources;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.HanziToPinyin;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.HanziToPinyinICS;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyEntry implements Parcelable {
    public static final String SINA_WEIBO_TAG = "SINA_WEIBO";
    public static final String SINA_WEIBO_MIBA_TAG = "SINA_WEIBO_MIBA";
    public static final String FACEBOOK_TAG = "FB";
    public static final String TWITTER_TAG = "TW";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_SEX = "sex";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_SCHOOL = "school";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_BIO = "bio";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_BIND_VALUES = "bind_values";
    public static final String KEY_PHOTO_URL = "photo_url";
    public static final String KEY_MORE_PHOTO_URL = "more_photo_url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VERIFIED_TYPE = "verified_type";
    public static final int VERIFIED_TYPE_0 = 0;
    public static final int VERIFIED_TYPE_1 = 1;
    public static final int VERIFIED_TYPE_2 = 2;
    public static final int VERIFIED_TYPE_3 = 3;
    public static final String KEY_RELATION_TS = "relation_ts";
    public static final String KEY_RELATION_SOURCE = "relation_source";
    public static final String KEY_WHAT_RELATION = "what_relation";
    public static final int RESERVED_ID = 798;
    public static final int TYPE_1 = 1;
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    @Deprecated
    public static final int TYPE_2 = 2;
    public static final int TYPE_4 = 4;
    public static final int TYPE_ACCOUNT = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_LINKED = 8;
    public static final int TYPE_9 = 9;
    /**
     * Type 18 is treated together with type 8: buildSearchIndex leaves the buddy key out of the
     * index for both, and isLinkedType and isSpecialType accept both.
     */
    public static final int TYPE_EXTENDED = 18;
    @Deprecated
    public static final int TYPE_10 = 10;
    public static final int TYPE_12 = 12;
    public static final int TYPE_14 = 14;
    public static final int TYPE_COLLEAGUE = 15;
    public static final int TYPE_CLASSMATE = 16;
    public static final int TYPE_NEIGHBOR = 17;
    public static final int TYPE_19 = 19;
    public static final int TYPE_114 = 114;
    public static final String PHONE_TAG = "PH";
    public static final String EMAIL_TAG = "EM";
    public static final String K0_TAG = "K0";
    public static final String RE_TAG = "RE";
    public static final String MSN_TAG = "MSN";
    public static final String GM_TAG = "GM";
    public static final String OPEN_QQ_TAG = "OPEN_QQ";
    public static final String ALIAS_TAG = "ALIAS";
    public static final String ALIAS_UID_TAG = "ALIAS_UID";
    // the bit of flags that the buddy's privacy setting sets to keep the avatars from others
    public static final int FLAG_AVATAR_HIDDEN = 1;
    /**
     * Parcelable requires this static field, and the entry it rebuilds must be read in the same
     * order in which writeToParcel writes.
     */
    public static final Parcelable.Creator<com.xiaomi.channel.common.data.BuddyEntry> CREATOR = new BuddyEntryCreator();
    /**
     * Shared by all instances and replaced through setNameResolver. While it is null,
     * getResolvedName and getResolvedSubtitle return an empty string instead of calling it.
     */
    protected static TextProcessor nameResolver = null;
    public int accountState;
    /**
     * Defaults to -1, and the full constructor without a rowId parameter passes -1 as well.
     */
    public long rowId = -1L;
    public String accountId = null;
    public String buddyKey = null;
    public String nickname = null;
    public String extraName = null;
    public String extraInfo = null;
    public String remarkName = null;
    public int buddyType = 0;
    public String sourceTag = null;
    public String source = null;
    public String validatedValue = null;
    public int verifiedType = 0;
    public long relationTimestamp = 0L;
    public String bindValues = "";
    public String photoUrl = "";
    /**
     * Raw JSON array text. getExternalIdSettings parses it anew on each call, so changing the
     * returned map does not change this string.
     */
    protected String externalIds = null;
    public String bio = null;
    public String signature = null;
    public String gender;
    public String workInfo;
    public String detailInfo;
    public String extraJson;
    // Columns of the buddy table that travel with the entry but not through a Parcel.
    public int accountType;
    public int flags;
    public int level;
    public int version;
    public String birthday;
    public String hometown;
    public String location;
    public String email;
    public String emailMd5;
    public String phoneHash;
    public String phoneNumMd5;
    public String presenceStatus;
    public String richStatus;
    public String reasonMsg;
    public String relationMsg;
    public String relationType;
    public String friendRelation;
    public String detailFriendRelation;
    public String tags;
    public long requestTime;
    public long updateTime;

    public BuddyEntry() {
    }

    public BuddyEntry(String accountId) {
        this.accountId = accountId;
    }

    public BuddyEntry(String buddyKey, String sourceTag, String source, int buddyType, String accountId, String nickname, String validatedValue, String validatedNodeId, String remarkName, String signature, String bio, int verifiedType, long relationTimestamp, String photoUrl, String gender, String workInfo, String detailInfo, String bindValues, String extraJson) {
        // Delegates to the full constructor with rowId -1.
        this(-1, buddyKey, sourceTag, source, buddyType, accountId, nickname, validatedValue, validatedNodeId, remarkName, signature, bio, verifiedType, relationTimestamp, photoUrl, gender, workInfo, detailInfo, bindValues, extraJson);
    }

    public BuddyEntry(long rowId, String buddyKey, String sourceTag, String source, int buddyType, String accountId, String nickname, String validatedValue, String validatedNodeId, String remarkName, String signature, String bio, int verifiedType, long relationTimestamp, String photoUrl, String gender, String workInfo, String detailInfo, String bindValues, String extraJson) {
        this.rowId = rowId;
        this.accountId = accountId;
        this.sourceTag = sourceTag;
        this.source = source;
        this.buddyKey = buddyKey;
        this.buddyType = buddyType;
        this.nickname = nickname;
        // Only this constructor replaces a value that CommonUtils.isValid rejects with an empty
        // string. The Parcel constructor stores the value it reads as it is.
        this.validatedValue = validOrEmpty(validatedValue);
        setExternalIds(validatedNodeId);
        this.remarkName = remarkName;
        this.signature = signature;
        this.bio = bio;
        this.verifiedType = verifiedType;
        this.relationTimestamp = relationTimestamp;
        this.photoUrl = photoUrl;
        this.gender = gender;
        this.workInfo = workInfo;
        this.detailInfo = detailInfo;
        this.bindValues = bindValues;
        this.extraJson = extraJson;
    }

    /**
     * Reads must follow writeToParcel one for one: a long, five strings, an int, two strings, the
     * external ID text, three strings, an int, a long and six strings. Adding or moving a field on
     * only one side shifts every later read. Fields that are never written, such as accountState,
     * extraName and extraInfo, keep their defaults.
     */
    BuddyEntry(Parcel in) {
        this.rowId = in.readLong();
        this.accountId = in.readString();
        this.buddyKey = in.readString();
        this.sourceTag = in.readString();
        this.source = in.readString();
        this.nickname = in.readString();
        this.buddyType = in.readInt();
        this.validatedValue = in.readString();
        setExternalIds(in.readString());
        this.remarkName = in.readString();
        this.signature = in.readString();
        this.bio = in.readString();
        this.verifiedType = in.readInt();
        this.relationTimestamp = in.readLong();
        this.photoUrl = in.readString();
        this.gender = in.readString();
        this.workInfo = in.readString();
        this.detailInfo = in.readString();
        this.bindValues = in.readString();
        this.extraJson = in.readString();
    }

    public static void setNameResolver(TextProcessor resolver) {
        // Static, so the new resolver applies to every entry at once.
        nameResolver = resolver;
    }

    // Returns the name of the entry with the latest "start", or the first entry that has no "start".
    private String pickNameByStart(JSONArray array) {
        // Starting at -1 lets any start of 0 or more win the first comparison.
        int latest = -1;
        String name = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo;
            int start;
            try {
                jo = array.getJSONObject(i);
                if (!jo.has("start")) {
                    return jo.getString("name");
                }
                start = jo.getInt("start");
            } catch (JSONException e) {
                // An element that is not an object, or that has a start that is not an int, is
                // skipped. An element without a start whose name is missing is skipped too,
                // because getString throws inside the same try.
                continue;
            }
            // Only a strictly larger start replaces the name, so on a tie the earlier element
            // wins. For example, starts 2010, 2015 and 2015 give the name of the second element.
            if (latest < start) {
                latest = start;
                try {
                    // When name is missing, latest has already advanced, so the earlier name stays
                    // and later elements need an even larger start.
                    name = jo.getString("name");
                } catch (JSONException e) {
                    // keep the previous name
                }
            }
        }
        return name;
    }

    public String getDisplayName() {
        // A remark name that is null, empty or only whitespace falls back to the nickname, which
        // can itself be null. Otherwise the remark is returned untrimmed.
        return (this.remarkName == null || TextUtils.isEmpty(this.remarkName.trim())) ? this.nickname : this.remarkName;
    }

    public String getResolvedName() {
        if (nameResolver == null) {
            return "";
        }
        return nameResolver.convert(this.accountId);
    }

    public String getResolvedSubtitle() {
        return nameResolver == null ? "" : nameResolver.normalize(this.accountId);
    }

    @Override
    public Object clone() {
        // Built through copy rather than Object.clone. The class does not implement Cloneable, so
        // super.clone would throw. String fields are shared with the original.
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExternalIds() {
        return this.externalIds;
    }

    public void setExternalIds(String validatedNodeId) {
        this.externalIds = validatedNodeId;
    }

    public ExternalIdMap getExternalIdSettings() {
        // Never returns null: empty text gives an empty map, and malformed text gives the settings
        // that were parsed before the error.
        return parseExternalIds(this.externalIds);
    }

    /**
     * Only bind_type is required. Without it, the exception is logged and null is returned. Every
     * other key falls back to the same defaults that readFromJson uses.
     */
    public static ExternalIdSetting parseExternalIdSetting(JSONObject jsonObj) {
        ExternalIdSetting ret = new ExternalIdSetting();
        try {
            ret.bindType = jsonObj.getString("bind_type");
            ret.contactValue = jsonObj.optString("contact_value", "");
            ret.verified = jsonObj.optBoolean("verified", false);
            ret.settingName = jsonObj.optString("name", "");
            ret.url = jsonObj.optString("url", "");
            ret.binded = jsonObj.optBoolean("binded", false);
            ret.flags = jsonObj.optInt("flags", 0);
            return ret;
        } catch (JSONException e) {
            MyLog.logException(e);
            return null;
        }
    }

    public static ExternalIdSetting parseExternalIdSettingJson(String jsonStr) {
        try {
            // Returns null both for text that is not a JSON object and for an object that has no
            // bind_type.
            return parseExternalIdSetting(new JSONObject(jsonStr));
        } catch (JSONException e) {
            MyLog.logException(e);
            return null;
        }
    }

    /**
     * A null map gives the text of an empty JSON array. Otherwise the result is whatever
     * ExternalIdMap.toString produces.
     */
    public static String externalIdsToJson(ExternalIdMap vim) {
        JSONArray jsa = new JSONArray();
        if (vim != null) {
            return vim.toString();
        }
        return jsa.toString();
    }

    /**
     * Settings are grouped by bind_type in input order. For example,
     * [{"bind_type":"PH"},{"bind_type":"EM"},{"bind_type":"PH"}] maps PH to a list of two settings
     * and EM to a list of one.
     */
    public static ExternalIdMap parseExternalIds(String jsonStr) {
        ExternalIdMap map = new ExternalIdMap();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // This constructor throws when bind_type is missing. The outer catch then ends
                    // the loop, so the remaining elements are not read.
                    ExternalIdSetting setting = new ExternalIdSetting(jo);
                    // The raw cast assumes that every value put into the map is an ArrayList of
                    // settings, which this loop keeps true.
                    ArrayList<ExternalIdSetting> slist = (ArrayList) map.get(setting.bindType);
                    if (slist == null) {
                        slist = new ArrayList<>();
                    }
                    slist.add(setting);
                    map.put(setting.bindType, slist);
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        return map;
    }

    public static String normalizeGender(String gender) {
        String new_gender = "";
        // The resource is read before the empty check, so the application must be available even
        // for empty input. Index 0 is used as the male label and index 1 as the female label.
        String[] genderItems = AppGlobals.getApplication().getResources().getStringArray(CommonResources.genderItems);
        if (TextUtils.isEmpty(gender)) {
            return "";
        }
        // Matches are case-sensitive: "m" maps to neither gender. Any prefix of a label also
        // matches; if item 0 were "Male", then "Ma" would become M. The male test runs first, so
        // input that is a prefix of both labels becomes M. Any other input gives an empty string.
        if (gender.equals("男") || gender.equals(GENDER_MALE) || gender.equals(genderItems[0]) || genderItems[0].startsWith(gender)) {
            new_gender = GENDER_MALE;
        } else if (gender.equals("女") || gender.equals(GENDER_FEMALE) || gender.equals(genderItems[1]) || genderItems[1].startsWith(gender)) {
            new_gender = GENDER_FEMALE;
        }
        return new_gender;
    }

    public static String genderDisplayName(String gender) {
        String displayText = "";
        String[] genderItems = AppGlobals.getApplication().getResources().getStringArray(CommonResources.genderItems);
        // Goes through normalizeGender, so any form that it accepts maps to the resource label,
        // and unknown input gives an empty string.
        String normalizedGender = normalizeGender(gender);
        if (GENDER_MALE.equalsIgnoreCase(normalizedGender)) {
            displayText = genderItems[0];
        } else if (GENDER_FEMALE.equalsIgnoreCase(normalizedGender)) {
            displayText = genderItems[1];
        }
        return displayText;
    }

    private static String validOrEmpty(String value) {
        return !CommonUtils.isValid(value) ? "" : value;
    }

    public BuddyEntry copy() {
        // Rebuilds through the full constructor, so validatedValue passes through validOrEmpty
        // again. Every other field is then copied one by one. A newly added field must also be
        // copied here, or copies and clone will lose it.
        BuddyEntry entry = new BuddyEntry(this.rowId, this.buddyKey, this.sourceTag, this.source, this.buddyType, this.accountId, this.nickname, this.validatedValue, getExternalIds(), this.remarkName, this.signature, this.bio, this.verifiedType, this.relationTimestamp, this.photoUrl, this.gender, this.workInfo, this.detailInfo, this.bindValues, this.extraJson);
        entry.accountState = this.accountState;
        entry.extraName = this.extraName;
        entry.extraInfo = this.extraInfo;
        entry.accountType = this.accountType;
        entry.flags = this.flags;
        entry.level = this.level;
        entry.version = this.version;
        entry.birthday = this.birthday;
        entry.hometown = this.hometown;
        entry.location = this.location;
        entry.email = this.email;
        entry.emailMd5 = this.emailMd5;
        entry.phoneHash = this.phoneHash;
        entry.phoneNumMd5 = this.phoneNumMd5;
        entry.presenceStatus = this.presenceStatus;
        entry.richStatus = this.richStatus;
        entry.reasonMsg = this.reasonMsg;
        entry.relationMsg = this.relationMsg;
        entry.relationType = this.relationType;
        entry.friendRelation = this.friendRelation;
        entry.detailFriendRelation = this.detailFriendRelation;
        entry.tags = this.tags;
        entry.requestTime = this.requestTime;
        entry.updateTime = this.updateTime;
        return entry;
    }

    public boolean isValidEntry() {
        return CommonUtils.isValidEntry(this);
    }

    public boolean isInvalidEntry() {
        return CommonUtils.isInvalidEntry(this);
    }

    /**
     * A buddy who is already a friend (type 1) is recommended no more.
     */
    public boolean isRecommendHidden() {
        return this.buddyType == TYPE_1;
    }

    public boolean isAvatarHidden() {
        return (this.flags & FLAG_AVATAR_HIDDEN) != 0;
    }

    public boolean isFemale() {
        // Goes through normalizeGender, so it also reads the gender resource and accepts every
        // form that method accepts.
        return GENDER_FEMALE.equals(getGenderCode());
    }

    /**
     * Type 8 is the buddy type of a group.
     */
    public static boolean isGroup(int type) {
        return type == TYPE_LINKED;
    }

    public static boolean isGroupType(int type) {
        // Same result as isGroup(int); only type 8 passes.
        return isGroup(type);
    }

    public boolean isGroup() {
        return isGroup(this.buddyType);
    }

    public boolean isMuc() {
        // The null check runs first, so JIDUtils.isMucJid is never called with a null id.
        return this.accountId != null && JIDUtils.isMucJid(this.accountId);
    }

    public void setBindValues(String bindValues) {
        this.bindValues = bindValues;
    }

    /**
     * A group keeps its group data as JSON in extraJson.
     */
    public void setExtra(String json) {
        this.extraJson = json;
    }

    public void setGroupData(String json) {
        // Writes the same field as setExtra, so the two calls overwrite each other.
        this.extraJson = json;
    }

    public String getGenderCode() {
        return normalizeGender(this.gender);
    }

    public String getGenderDisplay() {
        return genderDisplayName(this.gender);
    }

    public ArrayList<String> getDetailNames() {
        // Returns null for empty text and null again on a JSON error.
        if (this.detailInfo == null || TextUtils.isEmpty(this.detailInfo)) {
            return null;
        }
        ArrayList<String> detailNames = new ArrayList<>();
        // Tests the whole text for the substrings "type" and "name", not for keys. Text that lacks
        // either one is returned as a single name, so plain text still yields a one-item list.
        if (!this.detailInfo.contains("type") || !this.detailInfo.contains("name")) {
            detailNames.add(this.detailInfo);
            return detailNames;
        }
        try {
            JSONArray array = new JSONArray(this.detailInfo);
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object with a "list" array, and each list item must be
                // an object with a "name". Any missing part aborts the parse and returns null,
                // dropping the names already collected. For example,
                // [{"type":"u","list":[{"name":"A"},{"name":"B"}]},{"type":"c","list":[{"name":"C"}]}]
                // gives [A, B, C].
                JSONArray contains = array.getJSONObject(i).getJSONArray("list");
                for (int j = 0; j < contains.length(); j++) {
                    detailNames.add(contains.getJSONObject(j).getString("name"));
                }
            }
            return detailNames;
        } catch (JSONException e) {
            MyLog.logError(e.toString());
            return null;
        }
    }

    public String getPrimaryDetail() {
        String detailName = null;
        if (!TextUtils.isEmpty(this.detailInfo)) {
            try {
                JSONArray array = new JSONArray(this.detailInfo);
                int len = array.length();
                String jobName = null;
                String detailName2 = null;
                String companyName = null;
                for (int i = 0; i < len; i++) {
                    JSONObject jo = array.getJSONObject(i);
                    String type = jo.getString("type");
                    JSONArray infos = jo.getJSONArray("list");
                    // A later element of the same type overwrites the earlier pick, even with null
                    // from pickNameByStart. Types other than u, h, c and j are ignored.
                    if (type.equalsIgnoreCase("u")) {
                        detailName = pickNameByStart(infos);
                    } else if (type.equalsIgnoreCase("h")) {
                        detailName2 = pickNameByStart(infos);
                    } else if (type.equalsIgnoreCase("c")) {
                        companyName = pickNameByStart(infos);
                    } else if (type.equalsIgnoreCase("j")) {
                        jobName = pickNameByStart(infos);
                    }
                }
                // The priority is u, then h, then c, then j. For example, when only c and j
                // elements are present, the name picked from c wins.
                if (detailName == null) {
                    if (detailName2 != null) {
                        detailName = detailName2;
                    } else if (companyName != null) {
                        detailName = companyName;
                    } else if (jobName != null) {
                        detailName = jobName;
                    }
                }
            } catch (JSONException e) {
                // Any parse error, including one after a name was already picked, makes the raw
                // detailInfo text the result. Null or empty detailInfo returns null.
                detailName = this.detailInfo;
            }
        }
        return detailName;
    }

    public String getLatestName() {
        String latestInfo = null;
        if (!(this.workInfo == null || this.workInfo.equalsIgnoreCase(""))) {
            try {
                JSONArray array = new JSONArray(this.workInfo);
                int len = array.length();
                int latest = -1;
                for (int i = 0; i < len; i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // Elements without a start are ignored entirely, even when they have a name.
                    if (jo.has("start")) {
                        String start = jo.getString("start");
                        // A start that is not numeric throws NumberFormatException, which is
                        // handled like a JSON error.
                        if (!start.equalsIgnoreCase("") && latest < Integer.valueOf(start).intValue()) {
                            latest = Integer.valueOf(start).intValue();
                            latestInfo = jo.getString("name");
                        } else if (latestInfo == null) {
                            latestInfo = jo.getString("name");
                        }
                    }
                }
            } catch (JSONException e) {
                // Text that is not an array, an element that is not an object, or a missing name
                // returns the raw workInfo text. Null or empty workInfo returns null.
                latestInfo = this.workInfo;
            } catch (NumberFormatException e) {
                latestInfo = this.workInfo;
            }
        }
        return latestInfo;
    }

    public ArrayList<String> getWorkNames() {
        if (this.workInfo == null || TextUtils.isEmpty(this.workInfo)) {
            return null;
        }
        ArrayList<String> workNames = new ArrayList<>();
        // Works like getDetailNames, but workInfo is a flat array of objects that each have a
        // "name". Text without the substring "name" is returned as a single-item list.
        if (!this.workInfo.contains("name")) {
            workNames.add(this.workInfo);
            return workNames;
        }
        try {
            JSONArray array = new JSONArray(this.workInfo);
            for (int i = 0; i < array.length(); i++) {
                workNames.add(array.getJSONObject(i).getString("name"));
            }
            return workNames;
        } catch (JSONException e) {
            MyLog.logError(e.toString());
            return null;
        }
    }

    /**
     * Work names take precedence. Detail names are used only when work names are null or empty,
     * and "" is returned when both are. Both are parsed on every call.
     */
    public String getPrimaryName() {
        ArrayList<String> others;
        ArrayList<String> names = getWorkNames();
        ArrayList<String> detailNames = getDetailNames();
        if (names == null || names.size() <= 0) {
            others = detailNames;
        } else {
            others = names;
        }
        if (others == null || others.size() <= 0) {
            return "";
        }
        return others.get(0);
    }

    // Adds the lower-cased keyword and its pinyin forms and initials to the matcher.
    private void addSearchKeys(String keyword, BuddyMatcher ref) {
        ArrayList<HanziToPinyin.Token> tokens;
        // Every key is lower-cased, so matching depends on a lower-cased query, which BuddyFilter
        // supplies.
        String lowerKeyword = keyword.toLowerCase();
        ref.prefixes.add(lowerKeyword);
        // API level 14 is Ice Cream Sandwich. Older systems use HanziToPinyin, and newer ones use
        // HanziToPinyinICS.
        if (Build.VERSION.SDK_INT < 14) {
            tokens = HanziToPinyin.getInstance().get(lowerKeyword);
        } else {
            tokens = HanziToPinyinICS.getInstance().get(lowerKeyword);
        }
        StringBuilder keySrc = new StringBuilder();
        StringBuilder keyPinyin = new StringBuilder();
        StringBuilder pinyinSrc = new StringBuilder();
        StringBuilder pinyinPinyin = new StringBuilder();
        StringBuilder pinyinFirl = new StringBuilder();
        StringBuilder keyFirl = new StringBuilder();
        ArrayList<String> pinyinGroup = new ArrayList<>();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token hanzi : tokens) {
                // str_pinyin is taken from the token's source and str_src from its target. Tokens
                // of type 2 use the target text; all other tokens use the source text.
                String str_pinyin = hanzi.source != null ? hanzi.source.toLowerCase() : "";
                String str_src = hanzi.target != null ? hanzi.target.toLowerCase() : "";
                String firl_pinyin = str_pinyin.length() > 0 ? String.valueOf(str_pinyin.charAt(0)) : "";
                String firl_src = str_src.length() > 0 ? String.valueOf(str_src.charAt(0)) : "";
                // For a type-2 token, the target goes to keySrc and pinyinGroup, the source goes
                // to keyPinyin, and the target's first letter goes to both keyFirl and pinyinFirl.
                // If type-2 targets "zhang" and "san" arrive, keySrc becomes "zhangsan", both
                // initials builders become "zs", and pinyinGroup becomes [zhang, san].
                if (2 == hanzi.type) {
                    if (!TextUtils.isEmpty(str_src)) {
                        keySrc.append(str_src);
                        keyPinyin.append(str_pinyin);
                        pinyinGroup.add(str_src);
                        keyFirl.append(firl_src);
                        pinyinFirl.append(firl_src);
                    }
                } else if (!TextUtils.isEmpty(str_pinyin)) {
                    // A token of any other type becomes a prefix on its own. Its full text also
                    // feeds pinyinSrc, and its first letter feeds both pinyinPinyin and
                    // pinyinFirl.
                    ref.prefixes.add(str_pinyin);
                    pinyinSrc.append(str_pinyin);
                    pinyinPinyin.append(firl_pinyin);
                    pinyinFirl.append(firl_pinyin);
                }
            }
        }
        String keySrc2 = keySrc.toString();
        String keyPinyin2 = keyPinyin.toString();
        String pinyinSrc2 = pinyinSrc.toString();
        String pinyinPinyin2 = pinyinPinyin.toString();
        String pinyinFirl2 = pinyinFirl.toString();
        String keyFirl2 = keyFirl.toString();
        // Empty strings and empty groups are never added to the matcher.
        if (pinyinGroup.size() > 0) {
            ref.pinyinGroups.add(pinyinGroup);
        }
        if (!TextUtils.isEmpty(keySrc2)) {
            ref.prefixes.add(keySrc2);
        }
        if (!TextUtils.isEmpty(pinyinSrc2)) {
            ref.prefixes.add(pinyinSrc2);
        }
        if (!TextUtils.isEmpty(pinyinPinyin2)) {
            ref.prefixes.add(pinyinPinyin2);
        }
        if (!TextUtils.isEmpty(pinyinFirl2)) {
            ref.prefixes.add(pinyinFirl2);
        }
        if (!TextUtils.isEmpty(keyFirl2)) {
            ref.prefixes.add(keyFirl2);
        }
        if (!TextUtils.isEmpty(keyPinyin2)) {
            // keyPinyin is built from the sources of type-2 tokens and is the only key that goes
            // to exactNames rather than to prefixes.
            ref.exactNames.add(keyPinyin2);
        }
    }

    public BuddyMatcher buildSearchIndex() {
        BuddyMatcher matcher = new BuddyMatcher();
        String keySrc = this.nickname;
        String keySrc2 = this.remarkName;
        // The buddy key is indexed for every type except 8 and 18, the same pair that
        // isSpecialType tests.
        if (!TextUtils.isEmpty(this.buddyKey) && 8 != this.buddyType && 18 != this.buddyType) {
            matcher.prefixes.add(this.buddyKey.toLowerCase());
        }
        if (!TextUtils.isEmpty(keySrc)) {
            addSearchKeys(keySrc, matcher);
        }
        // The remark name is indexed only when it is set and differs from the nickname ignoring
        // case, so the same name is not added twice.
        if (!(TextUtils.isEmpty(keySrc2) || keySrc2.equalsIgnoreCase(keySrc))) {
            addSearchKeys(keySrc2, matcher);
        }
        // A fresh matcher is built on each call. filterBuddies looks matchers up by buddyKey in a
        // caller-supplied map, so the matcher must be stored under that key to be found.
        return matcher;
    }

    public static boolean isSpecialType(int type) {
        return type == 8 || type == 18;
    }

    public boolean isLinkedType() {
        // Same test as isSpecialType applied to this entry's type.
        return this.buddyType == 8 || isExtendedType();
    }

    public boolean isExtendedType() {
        return this.buddyType == 18;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with a read in the Parcel constructor at the same position. externalIds
        // is written as raw text rather than as parsed settings.
        dest.writeLong(this.rowId);
        dest.writeString(this.accountId);
        dest.writeString(this.buddyKey);
        dest.writeString(this.sourceTag);
        dest.writeString(this.source);
        dest.writeString(this.nickname);
        dest.writeInt(this.buddyType);
        dest.writeString(this.validatedValue);
        dest.writeString(this.externalIds);
        dest.writeString(this.remarkName);
        dest.writeString(this.signature);
        dest.writeString(this.bio);
        dest.writeInt(this.verifiedType);
        dest.writeLong(this.relationTimestamp);
        dest.writeString(this.photoUrl);
        dest.writeString(this.gender);
        dest.writeString(this.workInfo);
        dest.writeString(this.detailInfo);
        dest.writeString(this.bindValues);
        dest.writeString(this.extraJson);
    }

    /**
     * Records whether an external ID is bound and verified, both as Boolean fields and as bits in
     * flags. The code here does not keep the Booleans and the FLAG_BINDED and FLAG_VERIFIED bits
     * in step.
     */
    public static class ExternalIdSetting implements Parcelable {
        public static final int FLAG_BINDED = 1;
        public static final int FLAG_VERIFIED = 2;
        public static final int FLAG_PRIMARY = 4;
        public static final Parcelable.Creator<ExternalIdSetting> CREATOR = new ExternalIdSettingCreator();
        public int flags;
        public String bindType;
        public Boolean binded;
        public Boolean verified;
        public String settingName;
        public String url;
        public String contactValue;

        public ExternalIdSetting() {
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

        ExternalIdSetting(Parcel source) {
            this.flags = 0;
            this.bindType = "";
            this.binded = false;
            this.verified = false;
            this.settingName = "";
            this.url = "";
            this.contactValue = "";
            // The parcel carries one string, the JSON text written by toString, which is parsed
            // back here into a temporary setting whose fields are then copied.
            ExternalIdSetting setting = BuddyEntry.parseExternalIdSettingJson(source.readString());
            this.binded = setting.binded;
            this.contactValue = setting.contactValue;
            this.flags = setting.flags;
            this.bindType = setting.bindType;
            this.verified = setting.verified;
            this.settingName = setting.settingName;
            this.url = setting.url;
        }

        public ExternalIdSetting(String jsonStr) throws JSONException {
            this.flags = 0;
            this.bindType = "";
            this.binded = false;
            this.verified = false;
            this.settingName = "";
            this.url = "";
            this.contactValue = "";
            // Throws JSONException when the text is not an object or has no bind_type.
            this.readFromJson(new JSONObject(jsonStr));
        }

        public ExternalIdSetting(JSONObject jsonObj) throws JSONException {
            this.flags = 0;
            this.bindType = "";
            this.binded = false;
            this.verified = false;
            this.settingName = "";
            this.url = "";
            this.contactValue = "";
            this.readFromJson(jsonObj);
        }

        public static boolean hasFlag(int value, int flag) {
            return (value & flag) != 0;
        }

        /**
         * Writes the same keys that readFromJson reads, with settingName stored under "name", so a
         * setting survives a round trip through toString.
         */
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
                // A null result makes toString return an empty string.
                jsonData = null;
            }
            return jsonData;
        }

        protected void readFromJson(JSONObject jsonObj) throws JSONException {
            // bind_type is required and throws when absent. Every other key keeps its default
            // through the opt readers.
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
            // For example, flags 1 with addFlag(FLAG_PRIMARY) becomes 5, and
            // removeFlag(FLAG_BINDED) then leaves 4.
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
            // Writes exactly one string, matching the single readString in the Parcel constructor.
            dest.writeString(this.toString());
        }

        @Override
        public String toString() {
            JSONObject json = this.toJsonObject();
            return json==null? "":json.toString();
        }
    }
}
