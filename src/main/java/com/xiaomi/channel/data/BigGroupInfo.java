/*
 * Models one group: its descriptive fields, the caller's role and privileges, and its member list,
 * converted to and from JSON under the key names in JSON_KEYS. parseJson fills the fields, falling
 * back to defaults for missing keys, and can replace the member list; toJson writes them back.
 * Members live in a list plus an account-keyed map that memberMap() rebuilds lazily, and addMember
 * and getMember both go through it. The group id is kept with a ".muc" suffix, which getGroupId
 * strips and getFullGroupId guarantees, and the role is derived from the privilege codes while it
 * is still 0.
 */
package com.xiaomi.channel.data;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigGroupInfo {
    public static final int INITIAL_VALUE = 0;
    /**
     * toJson and parseJson address keys by index, so the position of each name must not change;
     * index 13 is the member list and 20 the privilege array.
     */
    public static final String JSON_KEYS[];
    public static final int MAX_MEMBERS = 100;
    public static final String MUC_SUFFIX = ".muc";
    private String mucId;
    private String ownerId;
    private String groupName;
    private String groupIcon;
    private long createTime;
    private String description;
    private int level;
    private int status;
    private String announce;
    private int category;
    private double longitude;
    private double latitude;
    private String locationInfo;
    private List<GroupMember> members;
    private int memberCount;
    private int role;
    private String nick;
    private String ownerName;
    private int acceptMsgFlag;
    private String groupType;
    private List<Integer> privileges;
    /**
     * Account-to-member index over members; read it through memberMap() so it is rebuilt when the
     * two sizes differ.
     */
    private final Map<String, GroupMember> memberMap = new HashMap();
    private long lastModifyTime;
    private long lastMsgSeq;
    /**
     * Set only through setSyncTime. toJson and parseJson do not include it, so it does not survive
     * a JSON round trip.
     */
    private long syncTime;


    static {
        String[] arr = new String[23];
        arr[0] = "groupId";
        arr[1] = "ownerId";
        arr[2] = "groupName";
        arr[3] = "groupIcon";
        arr[4] = "createTime";
        arr[5] = "description";
        arr[6] = "groupLevel";
        arr[7] = "groupStatus";
        arr[8] = "groupAnnounce";
        arr[9] = "groupCategory";
        arr[10] = "longitude";
        arr[11] = "latitude";
        arr[12] = "locationInfo";
        arr[13] = "memberList";
        arr[14] = "groupMemberCount";
        arr[15] = "myRole";
        arr[16] = "nick";
        arr[17] = "ownerName";
        arr[18] = "isAcceptMsg";
        arr[19] = "groupType";
        arr[20] = "myPrivisList";
        arr[21] = "lastModifyTime";
        arr[22] = "lastMsgSeq";
        JSON_KEYS = arr;
    }


    public BigGroupInfo() {
        this.mucId = "";
        this.ownerId = "";
        this.groupName = "";
        this.groupIcon = "";
        this.createTime = 0;
        this.description = "";
        this.level = 0;
        this.status = 0;
        this.announce = "";
        this.category = 0;
        this.longitude = 0;
        this.latitude = 0;
        this.locationInfo = "";
        this.memberCount = 0;
        this.role = 0;
        this.nick = "";
        this.ownerName = "";
        this.acceptMsgFlag = 0;
        this.groupType = "";
        this.privileges = new ArrayList();
        this.lastModifyTime = 0;
        this.lastMsgSeq = 0;
        this.syncTime = 0;
        this.members = new ArrayList();
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then runs parseJson. If the
     * JSON is malformed or lacks the group id, the error is only logged and the object keeps those
     * defaults.
     */
    public BigGroupInfo(String jsonString) {
        this.mucId = "";
        this.ownerId = "";
        this.groupName = "";
        this.groupIcon = "";
        this.createTime = 0;
        this.description = "";
        this.level = 0;
        this.status = 0;
        this.announce = "";
        this.category = 0;
        this.longitude = 0;
        this.latitude = 0;
        this.locationInfo = "";
        this.members = new ArrayList();
        this.memberCount = 0;
        this.role = 0;
        this.nick = "";
        this.ownerName = "";
        this.acceptMsgFlag = 0;
        this.groupType = "";
        this.privileges = new ArrayList();
        this.lastModifyTime = 0;
        this.lastMsgSeq = 0;
        this.syncTime = 0;
        parseJson(jsonString);
    }

    /**
     * Builds a ten-member sample group (accounts "10000" to "10009", role 2 each) and writes its
     * JSON to the debug log; the group is not kept or returned.
     */
    public static void generateTestData() {
        BigGroupInfo group = new BigGroupInfo();
        group.setMemberCount(10);
        List<GroupMember> members = new ArrayList();
        for (int i = 0; i < 10; i++) {
            GroupMember member = new GroupMember();
            member.setIconUrl("http://testurl" + i);
            member.setNick("memnick" + i);
            member.setAccount("1000" + i);
            member.setJoinTime((long) (100000 + i));
            member.setRole((int) 2);
            members.add(member);
        }
        group.setMembers(members);
        Log.d("BigGroupInfo", group.toJson());
    }

    /**
     * Case by case: privileges containing 6 and 11 give role 3, 6 without 11 or 12 gives 4, and no
     * 6 gives 2. 6 with 12 but not 11 leaves the role unchanged, e.g. [6, 12] keeps whatever role
     * was set.
     */
    private void computeRole() {
        if (this.privileges.contains(Integer.valueOf(6))) {
            if (this.privileges.contains(Integer.valueOf(11))) {
                setRole(3);
            } else if (!this.privileges.contains(Integer.valueOf(12))) {
                setRole(4);
            }
        } else {
            setRole(2);
        }
    }

    /**
     * Rebuilds the index only when its size differs from the list's, and on duplicate accounts the
     * first member wins. Because the map then stays smaller than the list, every later call
     * rebuilds it again.
     */
    private Map<String, GroupMember> memberMap() {
        if (this.members.size() != this.memberMap.size()) {
            this.memberMap.clear();
            for (GroupMember m : this.members) {
                if (!this.memberMap.containsKey(m.getAccount())) {
                    this.memberMap.put(m.getAccount(), m);
                }
            }
        }
        return this.memberMap;
    }

    /**
     * Writes every field except syncTime, with the group id in its ".muc" form and the raw role
     * field rather than getRole(). Each member is serialized through GroupMember.toJson and
     * re-parsed so it nests as an object. Any JSONException, including one from a member's output,
     * makes the whole result an empty string.
     */
    public String toJson() {
        String str = "";
        try {
            JSONObject jsonTip = new JSONObject();
            jsonTip.put(JSON_KEYS[0], getFullGroupId());
            jsonTip.put(JSON_KEYS[1], this.ownerId);
            jsonTip.put(JSON_KEYS[2], this.groupName);
            jsonTip.put(JSON_KEYS[3], this.groupIcon);
            jsonTip.put(JSON_KEYS[4], this.createTime);
            jsonTip.put(JSON_KEYS[5], this.description);
            jsonTip.put(JSON_KEYS[6], this.level);
            jsonTip.put(JSON_KEYS[7], this.status);
            jsonTip.put(JSON_KEYS[8], this.announce);
            jsonTip.put(JSON_KEYS[9], this.category);
            jsonTip.put(JSON_KEYS[10], this.longitude);
            jsonTip.put(JSON_KEYS[11], this.latitude);
            jsonTip.put(JSON_KEYS[12], this.locationInfo);
            jsonTip.put(JSON_KEYS[14], this.memberCount);
            jsonTip.put(JSON_KEYS[15], this.role);
            jsonTip.put(JSON_KEYS[16], this.nick);
            jsonTip.put(JSON_KEYS[17], this.ownerName);
            jsonTip.put(JSON_KEYS[18], this.acceptMsgFlag);
            jsonTip.put(JSON_KEYS[19], this.groupType);
            jsonTip.put(JSON_KEYS[21], this.lastModifyTime);
            jsonTip.put(JSON_KEYS[22], this.lastMsgSeq);
            if (this.privileges != null) {
                JSONArray jsonPrivileges = new JSONArray(this.privileges);
                jsonTip.put(JSON_KEYS[20], jsonPrivileges);
            }
            if (this.members != null) {
                JSONArray jsonMems = new JSONArray();
                for (GroupMember member : this.members) {
                    jsonMems.put(new JSONObject(member.toJson()));
                }
                jsonTip.put(JSON_KEYS[13], jsonMems);
            }
            return jsonTip.toString();
        } catch (JSONException e) {
            MyLog.log(e);
            return str;
        }
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMemberCount(int count) {
        this.memberCount = count;
    }

    public void setSyncTime(long time) {
        this.syncTime = time;
    }

    /**
     * Null members and accounts already indexed are ignored. After the list grows, the second
     * memberMap() call sees a size mismatch and rebuilds the index, which then already holds the
     * new member before the put.
     */
    public void addMember(GroupMember member) {
        if (member != null && !memberMap().containsKey(member.getAccount())) {
            getMembers().add(member);
            memberMap().put(member.getAccount(), member);
        }
    }

    /**
     * The group id key is required: if it is missing, getString throws before any other field is
     * set, and the exception is only logged. Other scalar keys fall back to defaults, but
     * acceptMsgFlag defaults to 1, so a missing "isAcceptMsg" makes isAcceptMsg() false. The role
     * is read from "myRole" as given, not recomputed from privileges.
     */
    public void parseJson(String json) {
        try {
            JSONObject jsonGroupInfo = new JSONObject(json);
            if (jsonGroupInfo != null) {
                setGroupId(jsonGroupInfo.getString(JSON_KEYS[0]));
                this.ownerId = jsonGroupInfo.optString(JSON_KEYS[1], "");
                this.groupName = jsonGroupInfo.optString(JSON_KEYS[2], "");
                this.groupIcon = jsonGroupInfo.optString(JSON_KEYS[3], "");
                this.createTime = jsonGroupInfo.optLong(JSON_KEYS[4], 0);
                this.description = jsonGroupInfo.optString(JSON_KEYS[5], "");
                this.level = jsonGroupInfo.optInt(JSON_KEYS[6], 0);
                this.status = jsonGroupInfo.optInt(JSON_KEYS[7], 0);
                this.announce = jsonGroupInfo.optString(JSON_KEYS[8], "");
                this.category = jsonGroupInfo.optInt(JSON_KEYS[9], 0);
                this.longitude = jsonGroupInfo.optDouble(JSON_KEYS[10], 0.0d);
                this.latitude = jsonGroupInfo.optDouble(JSON_KEYS[11], 0.0d);
                this.locationInfo = jsonGroupInfo.optString(JSON_KEYS[12], "");
                this.memberCount = jsonGroupInfo.optInt(JSON_KEYS[14], 0);
                this.role = jsonGroupInfo.optInt(JSON_KEYS[15], 0);
                this.nick = jsonGroupInfo.optString(JSON_KEYS[16], "");
                this.ownerName = jsonGroupInfo.optString(JSON_KEYS[17], "");
                this.acceptMsgFlag = jsonGroupInfo.optInt(JSON_KEYS[18], 1);
                this.groupType = jsonGroupInfo.optString(JSON_KEYS[19], "");
                this.lastModifyTime = jsonGroupInfo.optLong(JSON_KEYS[21], 0);
                this.lastMsgSeq = jsonGroupInfo.optLong(JSON_KEYS[22], 0);
                // privileges come either as a comma separated "privs" string or as a JSON array
                this.privileges = new ArrayList();
                String strPrivileges = jsonGroupInfo.optString("privs");
                if (!TextUtils.isEmpty(strPrivileges)) {
                    // Each comma-separated item is parsed on its own, duplicates are kept once,
                    // and non-numbers are logged and skipped, e.g. "6,11,6,x" gives [6, 11]. Items
                    // are not trimmed, so "6, 11" gives only [6].
                    String[] arrPrivileges = strPrivileges.split(",");
                    if (arrPrivileges != null && arrPrivileges.length > 0) {
                        for (String privilege : arrPrivileges) {
                            try {
                                int intPrivilege = Integer.parseInt(privilege);
                                if (!this.privileges.contains(Integer.valueOf(intPrivilege))) {
                                    this.privileges.add(Integer.valueOf(intPrivilege));
                                }
                            } catch (NumberFormatException e) {
                                MyLog.log(e);
                            }
                        }
                    }
                } else {
                    // Used only when "privs" is absent or empty; optInt turns non-numeric entries
                    // into 0, and duplicates are kept.
                    JSONArray jsonArrayPrivileges = jsonGroupInfo.optJSONArray(JSON_KEYS[20]);
                    if (jsonArrayPrivileges != null) {
                        int len = jsonArrayPrivileges.length();
                        if (len > 0) {
                            for (int index = 0; index < len; index++) {
                                this.privileges.add(Integer.valueOf(jsonArrayPrivileges.optInt(index)));
                            }
                        }
                    }
                }
                // With no member list key, the existing members and index are left untouched;
                // entries that are not JSON objects are skipped.
                JSONArray jsonMems = jsonGroupInfo.optJSONArray(JSON_KEYS[13]);
                if (jsonMems != null) {
                    // A member list in the JSON replaces the current members and clears the index.
                    this.members = new ArrayList();
                    this.memberMap.clear();
                    int len = jsonMems.length();
                    for (int pos = 0; pos < len; pos++) {
                        JSONObject jsonMem = jsonMems.optJSONObject(pos);
                        if (jsonMem != null) {
                            GroupMember member = new GroupMember(jsonMem.toString());
                            this.members.add(member);
                            // Duplicate accounts stay in the list, but only the first is indexed.
                            if (!this.memberMap.containsKey(member.getAccount())) {
                                this.memberMap.put(member.getAccount(), member);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            MyLog.log(e);
        } catch (NullPointerException e) {
            MyLog.log(e);
        }
    }

    /**
     * Replaces the list without touching the index; memberMap() rebuilds only when the new list's
     * size differs from the index's.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    /**
     * Appends ".muc" when missing, e.g. "123" becomes "123.muc"; null or empty ids are stored as
     * given.
     */
    public void setGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId) && !groupId.endsWith(".muc")) {
            groupId = groupId + ".muc";
        }
        this.mucId = groupId;
    }

    /**
     * Replaces the list and recomputes the role; see computeRole for the case where the role stays
     * unchanged.
     */
    public void setPrivileges(List<Integer> privileges) {
        this.privileges = privileges;
        computeRole();
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public void setLastModifyTime(long time) {
        this.lastModifyTime = time;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
    }

    public List<GroupMember> getMembers() {
        return this.members;
    }

    public String getGroupId() {
        String groupId = this.mucId;
        // Strips the suffix with replace, which removes every ".muc" occurrence in the id, e.g.
        // "123.muc" gives "123". Ids without the suffix are returned as stored.
        return (TextUtils.isEmpty(groupId) || !groupId.endsWith(".muc")) ? groupId : groupId.replace(".muc", "");
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the id with ".muc" ensured; null or empty ids come back unchanged.
     */
    public String getFullGroupId() {
        String groupId = this.mucId;
        if (!TextUtils.isEmpty(groupId) && !groupId.endsWith(".muc")) {
            groupId = groupId + ".muc";
        }
        return groupId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAcceptMsg(int value) {
        this.acceptMsgFlag = value;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }

    /**
     * Returns the live list; changes made through it do not recompute the role.
     */
    public List<Integer> getPrivileges() {
        return this.privileges;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGroupIconUrl() {
        return PhotoNameUtil.getThumbnailName(this.groupIcon);
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setGroupType(String value) {
        this.groupType = value;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Looks up through the lazily rebuilt index and returns null for unknown accounts.
     */
    public GroupMember getMember(String accountName) {
        if (memberMap().containsKey(accountName)) {
            return (GroupMember) memberMap().get(accountName);
        }
        return null;
    }

    public int getLevel() {
        return this.level;
    }

    public int getStatus() {
        return this.status;
    }

    public String getAnnounce() {
        return this.announce;
    }

    public int getCategory() {
        return this.category;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public String getLocationInfo() {
        return this.locationInfo;
    }

    /**
     * A role of 0 is treated as unset and is derived from privileges on each call. If computeRole
     * leaves it 0, it is recomputed again the next time.
     */
    public int getRole() {
        if (this.role == 0) {
            computeRole();
        }
        return this.role;
    }

    public String getNick() {
        return this.nick;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    /**
     * A flag of 0 means messages are accepted. The no-argument constructor starts at 0, while
     * parseJson defaults a missing key to 1.
     */
    public boolean isAcceptMsg() {
        return this.acceptMsgFlag == 0;
    }

    public String getGroupType() {
        return this.groupType;
    }

    public long getLastModifyTime() {
        return this.lastModifyTime;
    }

    public long getLastMsgSeq() {
        return this.lastMsgSeq;
    }

    public static class TYPE {
        public static final String TYPE_MEMBER = "member";
        public static final String TYPE_OPEN = "open";
        public TYPE() {
        }
    }
}
