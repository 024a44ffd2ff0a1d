/*
 * Wraps the group server's HTTP endpoints for large groups. Most methods strip ".muc" from the
 * group id, format an endpoint URL with the user and group ids, send those ids again as uuid and
 * gid parameters, and read a JSON reply in which a "code" of 0 means success. Group data in
 * replies becomes BigGroupInfo and BuddyEntry objects, and some methods write these to the local
 * buddy provider. Member and managed-group lists are paged by offset and limit; the paged loaders
 * call themselves for the rest when the reply's cnt is larger than the page. Failures are logged
 * and come back as null, false or a code, never as exceptions.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.bigGroup.ICallBack;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.ToastUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the application context and the last error text. Every request runs
 * synchronously on the calling thread; fetchInBackground instead hands the work to a
 * GroupMemberTask started with execute.
 */
public class BigGroupApi
{
    private static final String DESCRIPTION_KEY = "description";
    /**
     * Holds the description from the last failed processRequest reply. It starts empty, a later
     * success never resets it, and no other method writes it.
     */
    private String lastError = "";
    private Context context;

    public BigGroupApi(Context context)
    {
        // Keeping the application context rather than the passed one means this object does not
        // keep a passed Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the bare group id used in URLs and gid parameters. The test looks only at the end,
     * but replace removes every occurrence, so "a.muc.b.muc" becomes "a.b". Null, empty strings
     * and strings not ending in ".muc" come back unchanged.
     */
    public static String stripMucSuffix(String str) {
        if(!TextUtils.isEmpty(str) && str.endsWith(".muc")) {
            str = str.replace(".muc", "");
        }

        return str;
    }

    /**
     * Fills the given BigGroupInfo, or a new one, from the group JSON and wraps it in a buddy
     * entry keyed by the full group id. The entry gets type 0x12, the group name as its nickname
     * and the info's JSON as its external ids. The passed info is changed in place, so the caller
     * sees the parsed fields. A null object returns null and leaves the info untouched.
     */
    private BuddyEntry buildBuddyEntry(JSONObject jsonObject, BigGroupInfo bigGroupInfo)
    {
        if(jsonObject != null) {
            if(bigGroupInfo == null) {
                bigGroupInfo = new BigGroupInfo();
            }
            bigGroupInfo.parseJson(jsonObject.toString());
            BuddyEntry buddyEntry = new BuddyEntry(bigGroupInfo.getFullGroupId());
            buddyEntry.buddyType = 0x12;
            buddyEntry.nickname = bigGroupInfo.getGroupName();
            buddyEntry.setExternalIds(bigGroupInfo.toJson());
            return buddyEntry;
        }
        return null;
    }

    /**
     * Builds a GroupMember from each array element and keeps only the first member for each
     * account, so accounts [a, b, a] give two members. A null or empty array returns null. A
     * JSONException partway through is logged, and the members parsed up to that point are still
     * returned.
     */
    private List<GroupMember> parseMembers(JSONArray jsonArray) {
        List<GroupMember> result = null;
        if(jsonArray != null) {
            try {
                int size = jsonArray.length();
                if(size > 0) {
                    result = new ArrayList<GroupMember>();
                    List<String> accountList = new ArrayList<String>();
                    for(int i = 0; i < size; i++) {
                        JSONObject objTemp = jsonArray.getJSONObject(i);
                        GroupMember groupMemberBean = new GroupMember(objTemp.toString());
                        if(!accountList.contains(groupMemberBean.getAccount())) {
                            result.add(groupMemberBean);
                            accountList.add(groupMemberBean.getAccount());
                        }
                    }
                }
            } 
            catch(JSONException ex) {
                MyLog.error(ex);
            }
        }
        return result;
    }

    /**
     * Takes the whole reply envelope, not just its data object. It needs code 0, a data object,
     * and both cnt and list inside data. The list is read with optString and then reparsed, so an
     * array value arrives as its JSON text. Any missing key or parse error returns null.
     */
    private List<GroupMember> parseMemberList(JSONObject jResult) {
        try {
            if((!jResult.has("code") || jResult.getInt("code") != 0) || !jResult.has("data")) {
                return null;
            }
            JSONObject jData = jResult.getJSONObject("data");
            if(jData.has("cnt") && jData.has("list")) {
                String memberInfo = jData.optString("list", "");
                if(!TextUtils.isEmpty(memberInfo)) {
                    return parseMembers(new JSONArray(memberInfo));
                }
            }
        } 
        catch(JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    /**
     * Returns the reply's code, or -1 when the body is empty, code is absent or an error is
     * logged. On code 0 the nick and privilege list are written into xgroupInfo. If the caller
     * passes null, a local instance is filled instead, so the results reach the caller only
     * through an instance it passed in. Other codes either log a warning or show the server's
     * description as a toast on the given activity.
     */
    public int loadGroupPrivs(String bareGroupAccount, String bareSelfAccount, BigGroupInfo xgroupInfo, Activity activity) {
        int result = -1;
        bareGroupAccount = stripMucSuffix(bareGroupAccount);
        // The format string takes the self id first and the group id second.
        String requestUrl = String.format(NetworkEndpoints.groupPrivilegeUrl, new Object[] { bareSelfAccount, bareGroupAccount });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", bareSelfAccount));
        params.add(new BasicNameValuePair("gid", bareGroupAccount));
        try {
            Uri url = Uri.parse(requestUrl);
            String jString = HttpRequestHelper.httpGet(url, params, context);
            if(!TextUtils.isEmpty(jString)) {
                JSONObject jResult = new JSONObject(jString);
                result = jResult.optInt("code", -1);
                if(result == 0) {
                    JSONObject jData = jResult.optJSONObject("data");
                    if(jData != null) {
                        if(xgroupInfo == null) {
                            xgroupInfo = new BigGroupInfo();
                        }
                        xgroupInfo.setNick(jData.optString("nick"));
                        String strPrivs = jData.optString("privs");
                        if(!TextUtils.isEmpty(strPrivs)) {
                            // privs is a comma-separated list of integers. "1,3,3,x" yields [1,
                            // 3]: the repeated 3 is dropped, and the non-number is logged and
                            // skipped without stopping the loop.
                            String[] arrPrivs = strPrivs.split(",");
                            if(arrPrivs != null && arrPrivs.length > 0) {
                                ArrayList<Integer> privileges = new ArrayList<Integer>();
                                int length = arrPrivs.length;
                                for(int i = 0; i < length; ++i) {
                                    String p = arrPrivs[i];
                                    try {
                                        int priv = Integer.parseInt(p);
                                        if(!privileges.contains(priv)) {
                                            privileges.add(priv);
                                        }
                                    } catch(NumberFormatException e) {
                                        MyLog.error(e);
                                    }
                                }
                                xgroupInfo.setPrivileges(privileges);
                            }
                        }

                    }
                } else {
                    // This code is only logged, with no toast. Every other nonzero code shows the
                    // description, if there is one.
                    if(45004 == result) {
                        MyLog.warn("不是群成员");
                    } else {
                        String desc = jResult.optString("description");
                        if(!TextUtils.isEmpty(desc)) {
                            ToastUtil.showToastText(activity, desc);
                        }
                    }
                }
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Fetches one group's details and converts them with buildBuddyEntry, filling groupInfo in
     * place when one is given. optInt defaults to 0, so a JSON reply with no code counts as
     * success here. An empty body fails in the JSONObject constructor, which is logged and returns
     * null, as do a nonzero code and missing data.
     */
    public BuddyEntry fetchGroupEntry(String groupAccount, String userId, BigGroupInfo groupInfo) {
        try {
            groupAccount = stripMucSuffix(groupAccount);
            String requestUrl = String.format(NetworkEndpoints.groupUrlWithId, userId, groupAccount);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", userId));
            params.add(new BasicNameValuePair("gid", groupAccount));
            Uri url = Uri.parse(requestUrl);
            String jString = HttpRequestHelper.httpGet(url, params, context);
            JSONObject jResult = new JSONObject(jString);
            int code = jResult.optInt("code");
            if(code == 0) {
                JSONObject jData = jResult.optJSONObject("data");
                return buildBuddyEntry(jData, groupInfo);
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    public String getLastError() {
        return this.lastError;
    }

    /**
     * Loads a page of members, plus any later pages that requestMembers follows, and stores them
     * in the group's BigGroupInfo. It then writes the updated buddy entry back through
     * bulkInsertEntries. The entry comes from BuddyCache; if the cache has none, a fresh entry of
     * type 0x12 with empty external ids is used, which leads to a new info holding only the group
     * id. Returns the fetched list, or null if nothing came back, in which case nothing is
     * written.
     */
    public List<GroupMember> loadGroupMembers(String groupIdentifier, int offset, int limit) {
        String userId = XiaoMiJID.getInstance(context).getUserId();
        BuddyEntry buddyEntry = BuddyCache.getByAccount(groupIdentifier, context);
        if(buddyEntry == null) {
            buddyEntry = new BuddyEntry(groupIdentifier);
            buddyEntry.setExternalIds("");
            buddyEntry.buddyType = 0x12;
        }
        List<GroupMember> retList = null;
        try {
            retList = requestMembers(groupIdentifier, userId, offset, limit);
            if(retList != null && retList.size() > 0) {
                BigGroupInfo xgroupInfo;
                if((buddyEntry != null) && !TextUtils.isEmpty(buddyEntry.getExternalIds())) {
                    xgroupInfo = new BigGroupInfo(buddyEntry.getExternalIds());
                } else {
                    xgroupInfo = new BigGroupInfo();
                    xgroupInfo.setGroupId(groupIdentifier);
                }
                // The fetched list is set on the info. The info's JSON then becomes the entry's
                // external ids, which is what the bulk insert stores.
                xgroupInfo.setMembers(retList);
                buddyEntry.setExternalIds(xgroupInfo.toJson());
                ContentValues values = new ContentValues();
                values.put("bind_values", xgroupInfo.toJson());

                List<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>();
                buddyEntries.add(buddyEntry);
                WifiMessage$Buddy.bulkInsertEntries(context, buddyEntries, false);
            } else {
                MyLog.error(new Exception("load group member api result is empty!"));
            }
        } catch(NullPointerException e) {
            MyLog.error(e);
        }
        return retList;
    }

    /**
     * Requests one page of members with type manage. When offset + limit is below cnt, it calls
     * itself for the remainder and appends the result. Returns null on an empty body, a nonzero
     * code, missing data, a cnt of 0 or any logged error. A reply without a code key is treated as
     * code 0.
     */
    public List<GroupMember> requestMembers(String groupAccount, String userId, int offset, int limit) {
        List<GroupMember> retList = null;
        try {
            groupAccount = stripMucSuffix(groupAccount);
            String requestUrl = String.format(NetworkEndpoints.groupMembersUrlMuc, new Object[] { userId, groupAccount });
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "manage"));
            params.add(new BasicNameValuePair("uuid", userId));
            params.add(new BasicNameValuePair("gid", groupAccount));
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
            Uri url = Uri.parse(requestUrl);
            String jString = HttpRequestHelper.httpGet(url, params, context);
            if(!TextUtils.isEmpty(jString)) {
                JSONObject jResult = new JSONObject(jString);
                if(jResult.optInt("code") == 0) {
                    JSONObject jData = jResult.optJSONObject("data");
                    if(jData != null) {
                        int count = jData.optInt("cnt");
                        if(count > 0) {
                            retList = parseMemberList(jResult);
                        }
                        // more members on the server than this page holds: fetch the rest
                        if((offset + limit) < count) {
                            // The follow-up limit is cnt minus the next offset, plus 2. For offset
                            // 0, limit 20 and cnt 45, the call uses offset 20 and limit 27. Its
                            // own check is then 47 < 45, which is false, so it makes no further
                            // call.
                            List<GroupMember> remainingMembers = requestMembers(groupAccount, userId, offset + limit, count - (offset + limit) + 2);
                            if(remainingMembers != null && remainingMembers.size() > 0) {
                                retList.addAll(remainingMembers);
                            }
                        }
                    }
                }
            } else {
                MyLog.error(new Exception("load group member api result is empty!"));
            }
        } catch(JSONException e) {
            MyLog.error(e);
        } catch(NullPointerException e) {
            MyLog.error(e);
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        }
        return retList;
    }

    /**
     * Starts a GroupMemberTask with this object, the ids, the pass token, the callback and the
     * activity. The synchronized modifier covers only creating and starting the task on this
     * instance.
     */
    public synchronized void fetchInBackground(String groupIdentifier, String userId, String passToken, ICallBack callbackRef, Activity ctx) {
        new GroupMemberTask(this, groupIdentifier, userId, passToken, callbackRef, ctx).execute(new Void[0]);
    }

    /**
     * Fetches one page into groupInfo instead of returning it, and sets the member count from cnt.
     * Offset 0 clears the existing members first, so a first page replaces them; later offsets
     * append. Unlike requestMembers, it does not follow further pages, so going further is left to
     * the offset the caller passes. Returns true only when a non-null list was added. Null info,
     * an empty body, a nonzero code, missing data, a cnt of 0 or any error returns false.
     */
    public boolean fillMembers(BigGroupInfo groupInfo, String userId, int offset, int limit) {
        boolean result = true;
        if(groupInfo != null) {
            String groupAccount = groupInfo.getGroupId();
            groupAccount = stripMucSuffix(groupAccount);
            String requestUrl = String.format(NetworkEndpoints.groupMembersUrlMuc, new Object[] { userId, groupAccount });
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "manage"));
            params.add(new BasicNameValuePair("uuid", userId));
            params.add(new BasicNameValuePair("gid", groupAccount));
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
            try {
                Uri url = Uri.parse(requestUrl);
                String jString = HttpRequestHelper.httpGet(url, params, context);
                if(!TextUtils.isEmpty(jString)) {
                    JSONObject jResult = new JSONObject(jString);
                    int code = jResult.optInt("code");
                    if(code == 0) {
                        JSONObject jData = jResult.optJSONObject("data");
                        if(jData != null) {
                            int count = jData.optInt("cnt");
                            if(count > 0) {
                                List<GroupMember> retList = parseMemberList(jResult);
                                if(retList != null) {
                                    // Clearing happens only after a page has parsed, so a failed
                                    // reload from offset 0 leaves the old members in place.
                                    if(offset == 0) {
                                        groupInfo.getMembers().clear();
                                    }
                                    groupInfo.setMemberCount(count);
                                    groupInfo.getMembers().addAll(retList);
                                } else {
                                    MyLog.warn("retList is null: " + jResult.toString());
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        MyLog.error(new Exception(requestUrl + "return code=" + code));
                        result = false;
                    }
                } else {
                    MyLog.error(new Exception("load group member api result is empty!"));
                    result = false;
                }
            } catch(MalformedURLException e) {
                MyLog.error(e);
                result = false;
            } catch(IOException e) {
                MyLog.error(e);
                result = false;
            } catch(JSONException e) {
                MyLog.error(e);
                result = false;
            }
        } else {
            MyLog.error(new Exception("groupInfo is empty!"));
            result = false;
        }
        return result;
    }

    /**
     * Looks up the group's muc name in the buddy provider and fetches the group details only on a
     * miss. The fetch uses the current account's user id, and a result is inserted. Returns true
     * when the entry already existed or was inserted, and false when the fetch returned nothing.
     */
    public boolean cacheBuddyIfMissing(String groupAccount) {
        BuddyEntry buddyEntry;
        if(WifiMessage$Buddy.getDetailByAccount(JIDUtils.toMucName(groupAccount), context) == null) {
            String userId = XiaoMiAccount.getInstance(context).getUserId();
            buddyEntry = fetchGroupEntry(groupAccount, userId, null);
            if(buddyEntry != null) {
                List<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>();
                buddyEntries.add(buddyEntry);
                WifiMessage$Buddy.bulkInsertEntries(context, buddyEntries, false);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs loadGroupMembers on the calling thread and passes its result, which may be null,
     * straight to the callback. A null callback skips the request and returns false.
     */
    public boolean deliverMembers(String xmppAccount, ICallBack callbackRef, int offset, int limit) {
        if(callbackRef != null) {
            List<GroupMember> m = loadGroupMembers(xmppAccount, offset, limit);
            callbackRef.onResult(m);
            return true;
        }
        return false;
    }

    /**
     * Posts a delete, as the current user, for the member given in knickName, which is sent as
     * deleteId. Returns true only for a non-empty reply with an explicit code of 0, so a missing
     * code counts as failure. Any exception, including IO errors, is logged and returns false.
     */
    public boolean removeMember(String groupAccount, String knickName) {
        boolean result = false;
        try {
            String userId = XiaoMiJID.getInstance(context).getUserId();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            groupAccount = stripMucSuffix(groupAccount);
            String requestUrl = String.format(NetworkEndpoints.groupMemberDeleteUrl, new Object[] { userId, groupAccount });
            params.add(new BasicNameValuePair("deleteId", knickName));
            params.add(new BasicNameValuePair("uuid", userId));
            params.add(new BasicNameValuePair("gid", groupAccount));
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            JSONObject jResult;
            // The short-circuit && means the JSONObject is built only from a non-empty body.
            if(!TextUtils.isEmpty(jString) && (jResult = new JSONObject(jString)).has("code") && jResult.getInt("code") == 0) {
                result = true;
            }
        } 
        catch(JSONException e) {
            MyLog.error(e);
        }
        catch(Exception e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * With an empty message id, processRequest sends no msgid parameter.
     */
    public boolean processRequestSimple(String selectedGroupAccount, String nickAccount, String actionType) {
        return processRequest(selectedGroupAccount, nickAccount, actionType, "");
    }

    /**
     * Posts an affiliation change of type actionType for nickAccount, adding msgid only when a
     * message id is given. Success needs an explicit code of 0. On failure with a non-empty
     * description, the description is stored in lastError for getLastError. An empty body or an
     * exception leaves lastError unchanged.
     */
    public boolean processRequest(String groupAccount, String nickAccount, String actionType, String messageXmppId) {
        boolean result = false;
        try {
            String userId = XiaoMiJID.getInstance(context).getUserId();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            groupAccount = stripMucSuffix(groupAccount);
            String requestUrl = String.format(NetworkEndpoints.groupAffiliationUrl, new Object[] { userId, groupAccount });
            params.add(new BasicNameValuePair("type", actionType));
            params.add(new BasicNameValuePair("id", nickAccount));
            params.add(new BasicNameValuePair("uuid", userId));
            params.add(new BasicNameValuePair("gid", groupAccount));
            if(!TextUtils.isEmpty(messageXmppId)) {
                params.add(new BasicNameValuePair("msgid", messageXmppId));
            }
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            if(!TextUtils.isEmpty(jString)) {
                JSONObject jResult = new JSONObject(jString);
                if(jResult.has("code") && jResult.getInt("code") == 0) {
                    result = true;
                }
                if(!result) {
                    String desc = jResult.optString("description");
                    if(!TextUtils.isEmpty(desc)) {
                        lastError = desc;
                    } 
                }
            }
        } 
        catch(JSONException e) {
            MyLog.error(e);
        } 
        catch(Exception e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Sends the invitation as one post, with every contact in the to parameter. Returns false
     * without making a request when the group id, the user id or the contact list is empty. A
     * reason is sent only for a non-empty message. Success needs code 0, and a missing code
     * defaults to -1 here.
     */
    public boolean inviteMembers(String groupId, String userId, List<String> contactAccounts, String message) {
        boolean result = false;
        if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId) || contactAccounts == null || contactAccounts.size() <= 0) {
            return result;
        }
        groupId = stripMucSuffix(groupId);
        String requestUrl = String.format(NetworkEndpoints.groupInvitationUrl, new Object[] {
            userId, groupId
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        StringBuilder sb = new StringBuilder();
        // The first id goes in alone and the loop starts at 1, so commas fall only between ids.
        // Contacts [c1, c2] become "b1,b2", where each b is the result of JIDUtils.toBareId.
        sb.append(JIDUtils.toBareId(contactAccounts.get(0)));
        for(int i = 1; i < contactAccounts.size(); ++i) {
            sb.append(",").append(JIDUtils.toBareId(contactAccounts.get(i)));
        }
        if(!TextUtils.isEmpty(message)) {
            params.add(new BasicNameValuePair("reason", message));
        }
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("gid", groupId));
        params.add(new BasicNameValuePair("to", sb.toString()));
        try {
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            JSONObject jResult = new JSONObject(jString);
            int rCode = jResult.optInt("code", -1);
            if(rCode == 0) {
                result = true;
            }
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Posts each map entry as an extra parameter after uuid and gid. An empty topic or account, or
     * a null or empty map, returns false without making a request. A reply with no code key counts
     * as success, because optInt defaults to 0.
     */
    public boolean updateGroupMember(String topic, String account, Map<String, String> memberMap) {
        if(TextUtils.isEmpty(topic) || TextUtils.isEmpty(account)) {
            return false;
        }
        boolean result = false;
        topic = stripMucSuffix(topic);
        String requestUrl = String.format(NetworkEndpoints.groupPutUrl, new Object[] {
            account, topic
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", account));
        params.add(new BasicNameValuePair("gid", topic));
        if(memberMap != null && memberMap.size() > 0) {
            for(String key : memberMap.keySet()) {
                params.add(new BasicNameValuePair(key, memberMap.get(key)));
            }
            try {
                String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
                JSONObject jResult = new JSONObject(jString);
                int rCode = jResult.optInt("code");
                if(rCode == 0) {
                    result = true;
                }
            } catch(IOException e) {
                MyLog.error(e);
            } catch(JSONException e) {
                MyLog.error(e);
            }
        }
        return result;
    }

    /**
     * Posts type open or close depending on isOpen. As elsewhere, code 0 or a JSON reply with no
     * code counts as success.
     */
    public boolean setGroupOpenState(String userId, String gid, boolean isOpen) {
        boolean result = false;
        gid = stripMucSuffix(gid);
        String requestUrl = String.format(NetworkEndpoints.groupSwitchPutUrl, new Object[] {
            userId, gid
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("gid", gid));
        if(isOpen) {
            params.add(new BasicNameValuePair("type", "open"));
        } else {
            params.add(new BasicNameValuePair("type", "close"));
        }
        try {
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            JSONObject jResult = new JSONObject(jString);
            int rCode = jResult.optInt("code");
            if(rCode == 0) {
                result = true;
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Loads the groups the user manages as buddy entries, one page per call. Each group comes from
     * BuddyCache if present, with the fresh JSON parsed over its stored info; otherwise a new
     * entry of type 0x12 is built. Entries are kept once per accountId, across this page and later
     * ones. Returns null on a failed request, a nonzero or missing code (-1 here), missing data or
     * a cnt of 0. Nothing is written to storage.
     */
    public List<BuddyEntry> loadManagedBuddies(String userId, int offset, int limit) {
        List<BuddyEntry> buddyEntries = null;
        boolean noMoreItemExist = false;
        String requestUrl = String.format(NetworkEndpoints.mucGroupsUrl, new Object[] {
            userId
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "manage"));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("uuid", userId));
        try {
            Uri url = Uri.parse(requestUrl);
            String jString = HttpRequestHelper.httpGet(url, params, context);
            JSONObject jResult = new JSONObject(jString);
            int rCode = jResult.optInt("code", -1);
            if(rCode == 0) {
                JSONObject jData = jResult.optJSONObject("data");
                if(jData != null) {
                    int count = jData.optInt("cnt");
                    if(count > 0) {
                        buddyEntries = new ArrayList<BuddyEntry>();
                        List<String> accountList = new ArrayList<String>();
                        // noMoreItemExist stays false while pages remain. Offset 0, limit 20 and
                        // cnt 45 gives false, so a call with offset 20 and limit 27 follows; with
                        // a cnt of 20 it is true and no call is made.
                        if(count > offset + limit) {
                            noMoreItemExist = false;
                        } else {
                            noMoreItemExist = true;
                        }
                        String jsonString = jData.optString("list", "");
                        if(!TextUtils.isEmpty(jsonString)) {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            if(jsonArray != null) {
                                int size = jsonArray.length();
                                for(int i = 0; i < size; i++) {
                                    JSONObject jInfo = jsonArray.optJSONObject(i);
                                    if(jInfo != null) {
                                        BigGroupInfo groupInfo = new BigGroupInfo(jInfo.toString());
                                        BuddyEntry buddyEntry = BuddyCache.getByAccount(groupInfo.getFullGroupId(), 
                                            context);
                                        if(buddyEntry == null) {
                                            buddyEntry = new BuddyEntry(groupInfo.getFullGroupId());
                                            buddyEntry.buddyType = 0x12;
                                            buddyEntry.nickname = groupInfo.getGroupName();
                                            buddyEntry.setExternalIds(groupInfo.toJson());
                                        } else {
                                            // merge the fresh server data into the cached group info
                                            BigGroupInfo oldInfo = new BigGroupInfo(buddyEntry.getExternalIds());
                                            oldInfo.parseJson(jInfo.toString());
                                            buddyEntry.setExternalIds(oldInfo.toJson());
                                        }
                                        if(buddyEntry != null) {
                                            if(!accountList.contains(buddyEntry.accountId)) {
                                                accountList.add(buddyEntry.accountId);
                                                buddyEntries.add(buddyEntry);
                                            }
                                        }
                                    }
                                }
                                if(!noMoreItemExist) {
                                    // Entries from later pages pass through the same accountId
                                    // filter, so a group that appears on two pages is kept once.
                                    List<BuddyEntry> remainingBuddyEntries = loadManagedBuddies(userId, offset + limit, count - (offset + limit) + 2);
                                    if(remainingBuddyEntries != null) {
                                        for(BuddyEntry buddyEntry : remainingBuddyEntries) {
                                            if(buddyEntry != null && !accountList.contains(buddyEntry.accountId)) {
                                                accountList.add(buddyEntry.accountId);
                                                buddyEntries.add(buddyEntry);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return buddyEntries;
    }

    /**
     * Posts the new nick for account in the group. Code 0, or a JSON reply with no code, returns
     * true.
     */
    public boolean updateNickname(String topic, String account, String nickname) {
        boolean result = false;
        topic = stripMucSuffix(topic);
        String requestUrl = String.format(NetworkEndpoints.groupMemberNickPutUrl, new Object[] {
            account, topic
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", account));
        params.add(new BasicNameValuePair("gid", topic));
        params.add(new BasicNameValuePair("nick", nickname));
        try {
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            JSONObject jResult = new JSONObject(jString);
            int rCode = jResult.optInt("code");
            if(rCode == 0) {
                result = true;
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Posts a join request for uuid, sending reason and nick only when they are non-empty. The
     * success rule is the same as for updateNickname.
     */
    public boolean requestJoinGroup(String gid, String uuid, String reason, String nick) {
        boolean result = false;
        gid = stripMucSuffix(gid);
        String requestUrl = String.format(NetworkEndpoints.groupMemberUrl, new Object[] {
            uuid, gid
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("gid", gid));
        if(!TextUtils.isEmpty(reason)) {
            params.add(new BasicNameValuePair("reason", reason));
        }
        if(!TextUtils.isEmpty(nick)) {
            params.add(new BasicNameValuePair("nick", nick));
        }
        try {
            String jString = HttpRequestHelper.httpPost(context, requestUrl, params);
            JSONObject jResult = new JSONObject(jString);
            int rCode = jResult.optInt("code");
            if(rCode == 0) {
                result = true;
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return result;
    }

    /**
     * Returns groupmax for the account, or 0 on any failure or when the field is absent. As a side
     * effect it sets the shared Constants.maxPages from membermax and Constants.maxEntries from
     * supermembermax, each only when the value is positive. A zero or missing value therefore
     * keeps the previous setting for every later reader.
     */
    public int loadGroupLimits(String account) {
        int groupMaxCount = 0;
        String requestUrl = String.format(NetworkEndpoints.groupMaxConfigUrl, new Object[] {
            account
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", account));
        try {
            Uri url = Uri.parse(requestUrl);
            String jString = HttpRequestHelper.httpGet(url, params, context);
            if(!TextUtils.isEmpty(jString)) {
                JSONObject jResult = new JSONObject(jString);
                int rCode = jResult.optInt("code");
                if(rCode == 0) {
                    JSONObject jData = jResult.optJSONObject("data");
                    if(jData != null) {
                        groupMaxCount = jData.optInt("groupmax");
                        int memberMax = jData.optInt("membermax");
                        int superMemberMax = jData.optInt("supermembermax");
                        if(memberMax > 0) {
                            Constants.maxPages = memberMax;
                        }
                        if(superMemberMax > 0) {
                            Constants.maxEntries = superMemberMax;
                        }
                    }
                }
            }
        } catch(MalformedURLException e) {
            MyLog.error(e);
        } catch(IOException e) {
            MyLog.error(e);
        } catch(JSONException e) {
            MyLog.error(e);
        }
        return groupMaxCount;
    }
}
