/*
 * Manages chat groups on the server and mirrors them into the local buddy and message tables.
 * Creating, inviting to and quitting a group each post to the group endpoints, read the JSON
 * reply's "S" status and "R" payload, then update the group's buddy row: its comma-joined member
 * accounts ("bind_values" / external ids), its display name, and flag bit 4, which marks a
 * user-given name. syncGroups and saveGroup pull the server's group list and rebuild each group
 * row, inserting unknown members first and then fetching their profiles through updateMemberInfo.
 * One instance holds the application context, and the synchronized sync methods share the members
 * field.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; every public operation does blocking network and database work, so callers run it off
 * the UI thread.
 */
public class GroupManager {
    public static final String SEPARATOR = ",";

    public static final char SEPARATOR_CHAR = ',';

    final Context context;

    private static GroupManager instance;
    
    /**
     * Comma-joined labels of the known, non-skipped members from the last saveGroup call; only
     * saveGroup writes it, while holding the instance lock.
     */
    private String members;

    /**
     * Keeps only the application context, so the singleton never holds on to an Activity passed to
     * getInstance.
     */
    private GroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context passed on the first call is the only one that matters; later calls return the
     * existing instance and ignore theirs.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches profile data for members that were just inserted without details, and writes each
     * one's display name, photo URL and verified type to its buddy row. The group's display name
     * starts from entry.nickname, and each fetched nickname is appended with a comma. For example,
     * a nickname "Ann" plus fetched "Bob" and "Cy" gives "Ann,Bob,Cy". This name is stored only
     * when isAnonymousGroup is true. Network and JSON errors are logged and swallowed, so rows
     * keep their earlier values.
     */
    private void updateMemberInfo(BuddyEntry entry, ArrayList<String> memberids, boolean isAnonymousGroup) {
        String userId = XiaoMiAccount.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.membersCoreInfoUrl, userId);

        String membersCsv = CommonUtils.join(memberids, SEPARATOR);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("members", membersCsv));

        String result = null;
        try {
            result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jresult = new JSONObject(result);
                if (jresult.getString("S").equalsIgnoreCase("ok")) {
                    JSONArray jmembers = jresult.getJSONArray("R");
                    //change name only when auto generated
                    StringBuilder builder = new StringBuilder();
                    // saveGroup may already have set the nickname to the labels of known members;
                    // seeding the builder with it keeps those labels ahead of the new ones.
                    if (!TextUtils.isEmpty(entry.nickname)) {
                        builder.append(entry.nickname);
                    }
                    for (int i = 0; i < jmembers.length(); i++) {
                        JSONObject member = jmembers.getJSONObject(i);
                        String username = member.getString("username");
                        String nickname = member.getString("nickname");
                        String iconUrl = member.optString("icon");
                        int verifiedType = member.optInt("v", 0);
                        //update member info to db
                        ContentValues values = new ContentValues();
                        values.put("display_name", nickname);
                        // An invalid icon URL is stored as an empty string, which overwrites any
                        // older photo URL.
                        if(CommonUtils.isValidUrl(iconUrl)) {
                            values.put("photo_url", iconUrl);
                        } else {
                            values.put("photo_url", "");
                        }
                        values.put("verified_type", verifiedType);
                        WifiMessage$Buddy.updateByAccountName(context, values, JIDUtils.toFullAccount(username));
                        
                        // A comma goes before every name except the first one on an empty builder,
                        // so the result never starts with a separator.
                        if (!TextUtils.isEmpty(entry.nickname) || i > 0) {
                            builder.append(SEPARATOR).append(nickname);
                        } else {
                            builder.append(nickname);
                        }
                    }
                    if (isAnonymousGroup) {
                        ContentValues values = new ContentValues();
                        values.put("display_name", builder.toString());
                        WifiMessage$Buddy.updateByAccountName(context, values, entry.accountId);
                    }
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
    }
    
    /**
     * Asks the server for a group's member ids; "modify_time" 0 requests the full list rather than
     * changes. It returns null when the request fails, the reply is empty, the status is not ok,
     * the JSON is malformed, or the list is empty. Callers therefore only need to test for null.
     */
    private String[] fetchGroupMembers(String groupId) {
        String url = String.format(NetworkEndpoints.groupStatusUrl, groupId);
        String userId = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("guid", groupId));
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("modify_time", "0"));

        String result = null;
        // An IOException is only logged: result stays null, and the parse step below then falls
        // through to return null.
        try {
            result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        } catch (IOException e) {
            MyLog.logException(e);
        }
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jresult = new JSONObject(result);
                if (jresult.getString("S").equalsIgnoreCase("ok")) {
                    JSONArray members = jresult.getJSONObject(
                            "R").getJSONArray("members");
                    if (members.length() != 0) {
                        String[] memberIds = new String[members.length()];
                        for (int i = 0; i < members.length(); i++) {
                            memberIds[i] = members.getString(i);
                        }
                        return memberIds;
                    }
                }
            }
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return null;
    }

    /**
     * Invites members to an existing group. It returns 0 on success or a string resource id
     * describing the error. On success, accounts the server reports as unsupported are removed
     * from newMembers, which changes the caller's list. The remaining accounts are appended to the
     * group's stored ids, and for unnamed groups to its display name. An invite message, plus an
     * error message naming any unsupported members, is inserted into the group conversation.
     */
    public int inviteMembers(BuddyEntry entry, List<String> newMembers) {
        int errorCode = 0;

        if (!CommonUtils.isNetworkAvailable(context)) {
            errorCode = R.string.group_create_error_no_network;
        } else {
            // property flag 4 marks a group whose name was given by a user
            boolean isAnonymousGroup = false;
            if ((WifiMessage$Buddy.getFlagsById(entry.rowId, context) & 4) == 0) {
                isAnonymousGroup = true;
            }

            String url = String.format(NetworkEndpoints.groupMembersUrl, entry.accountId);
            String userId = XiaoMiAccount.getInstance(context).getUserId();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("guid", entry.accountId));
            params.add(new BasicNameValuePair("uuid", userId));
            StringBuilder inviteeIdsBuilder = new StringBuilder();
            // Sends bare local parts joined by commas. For example, two full accounts with local
            // parts "11" and "22" give "11,22".
            for (int i = 0; i < newMembers.size(); i++) {
                inviteeIdsBuilder.append(JIDUtils.getLocalPart(newMembers
                        .get(i)));
                if (i != newMembers.size() - 1) {
                    inviteeIdsBuilder.append(SEPARATOR);
                }
            }
            params.add(new BasicNameValuePair("invitees_id", inviteeIdsBuilder.toString()));
            try {
                String result = HttpRequestHelper.postWithApiHosts(context, url, params);

                if (TextUtils.isEmpty(result)) {
                    errorCode = R.string.group_create_error_server_error;
                    MyLog.logWarning("invite group returns null");
                } else {
                    JSONObject jresult = new JSONObject(result);

                    if (jresult.getString("S").equalsIgnoreCase("ok")) {
                        JSONObject returnObj = jresult.getJSONObject("R");

                        JSONArray unSupportIds = returnObj.optJSONArray("unsupported");
                        StringBuilder builder = new StringBuilder();

                        if (unSupportIds != null) {
                            for (int i = 0; i < unSupportIds.length(); i++) {
                                String memberId = JIDUtils.toFullAccount(unSupportIds.getString(i));
                                // List.remove matches by equals, so an entry is dropped only if
                                // newMembers holds it in the same full-account form that
                                // toFullAccount produces.
                                newMembers.remove(memberId);
                                builder.append(WifiMessage$Buddy.getBuddyLabelByAccount(memberId, context));
                            }
                        }

                        StringBuilder newMemberIdBuilder = new StringBuilder();
                        StringBuilder newMemberNamesBuilder = new StringBuilder();

                        for(int i=0;i<newMembers.size();i++) {
                            String newMemberName = WifiMessage$Buddy.getBuddyLabelByAccount(newMembers.get(i), context);
                            // Each id is prefixed with a separator rather than followed by one, so
                            // the result can be appended directly to the existing ids. For
                            // example, stored "a,b" plus one new member "c" becomes "a,b,c".
                            newMemberIdBuilder.append(SEPARATOR);
                            newMemberIdBuilder.append(JIDUtils.toFullAccount(newMembers.get(i)));
                            if (i > 0) {
                                newMemberNamesBuilder.append(SEPARATOR);
                            }
                            newMemberNamesBuilder.append(newMemberName);
                        }

                        String oldIds = entry.getExternalIds();
                        String group_updated_Ids = oldIds + newMemberIdBuilder.toString();
                        ContentValues values = new ContentValues();
                        values.put("bind_values", group_updated_Ids);
                        if (isAnonymousGroup) {
                            // for anonymous group, we update its display name
                            values.put("display_name", entry.nickname
                                    + SEPARATOR + newMemberNamesBuilder.toString());
                        }

                        // Both the member ids and, for anonymous groups, the name are written in
                        // one update, keyed by the group account.
                        WifiMessage$Buddy.updateByAccountName(context, values, entry.accountId);

                        // insert group invite message into database
                        long groupRowId = entry.rowId;
                        // Both messages are stored against the group's own row id, which the
                        // constructor receives twice.
                        String message = context.getString(R.string.group_invite_msg,
                                XiaoMiAccount.getInstance(context).getNickname(), newMemberNamesBuilder.toString());
                        MessageData data = new MessageData(
                                message,
                                true, true, 0, System.currentTimeMillis(),
                                System.currentTimeMillis(), groupRowId, "", groupRowId, 1, null, 0L,
                                0L, null);
                        WifiMessage$Sms.insertMessage(data, context);

                        if (unSupportIds != null && unSupportIds.length() > 0) {
                            String errorMessage = context.getString(
                                    R.string.group_invite_error_msg, builder.toString());
                            MessageData errorData = new MessageData(
                                    errorMessage,
                                    true, true, 0, System.currentTimeMillis(),
                                    System.currentTimeMillis(), groupRowId, "", groupRowId, 1, null,
                                    0L, 0L, null);
                            WifiMessage$Sms.insertMessage(errorData, context);
                        }

                    } else if (jresult.get("R").equals("109")) {
                        errorCode = R.string.group_create_error_no_friend_support;
                    } else if (jresult.get("R").equals("105")) {
                        errorCode = R.string.group_create_error_not_friend;
                    } else if (jresult.get("R").equals("108")) {
                        errorCode = R.string.group_add_already_in;
                    } else {
                        errorCode = R.string.group_create_error_unknown;
                    }
                }
            } catch (IOException e) {
                MyLog.logException(e);
                errorCode = R.string.group_create_error_unknown;
            } catch (JSONException e) {
                MyLog.logException(e);
                errorCode = R.string.group_create_error_unknown;
            }
        }
        return errorCode;
    }

    /**
     * Creates a group on the server and inserts it locally. It returns 0 on success, otherwise a
     * string resource id. guid "0" asks the server for a new group, and the new id comes back in
     * R.guid. entry is filled in place with the account id, type 8 and member ids, and members
     * loses any unsupported accounts. If entry has no nickname, the joined member labels become
     * its name. Otherwise the name is sent as "gname" and flag 4 is set after insertion.
     */
    public int createGroup(Collection<String> members, BuddyEntry entry) {
        int errorCode = 0;
        
        if (!CommonUtils.isNetworkAvailable(context)) {
            errorCode = R.string.group_create_error_no_network;
        } else {
            String url = String.format(NetworkEndpoints.groupMembersUrl, "0");
            String userId = XiaoMiAccount.getInstance(context).getUserId();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("guid", "0"));
            params.add(new BasicNameValuePair("uuid", userId));
            if (!TextUtils.isEmpty(entry.nickname)) {
                params.add(new BasicNameValuePair("gname", entry.nickname));
            }
            
            ArrayList<String> itemIds = new ArrayList<String>();
            for(String item: members) {
                itemIds.add(JIDUtils.getLocalPart(item));
            }
            String inviteeIds = StringUtils.join(itemIds,SEPARATOR);

            params.add(new BasicNameValuePair("invitees_id", inviteeIds));
            try {
                String result = HttpRequestHelper.postWithApiHosts(context, url, params);

                if (TextUtils.isEmpty(result)) {
                    errorCode = R.string.group_create_error_server_error;
                    MyLog.logWarning("create group returns null");
                } else {
                    JSONObject jresult = new JSONObject(result);

                    if (jresult.getString("S").equalsIgnoreCase("ok")) {
                        JSONObject returnObj = jresult.getJSONObject("R");

                        JSONArray unSupportIds = returnObj.optJSONArray("unsupported");
                        //unsupported member names as csv
                        StringBuilder builder = new StringBuilder();

                        if (unSupportIds != null) {
                            for (int i = 0; i < unSupportIds.length(); i++) {
                                String memberId = JIDUtils.toFullAccount(unSupportIds.getString(i));
                                members.remove(memberId);
                                builder.append(WifiMessage$Buddy.getBuddyLabelByAccount(memberId, context));
                                if (i != unSupportIds.length() - 1) {
                                    builder.append(SEPARATOR);
                                }
                            }
                        }

                        entry.accountId = returnObj.getString("guid");
                        entry.buddyType = 8;
                        ArrayList<String> newMemberIds = new ArrayList<String>();
                        ArrayList<String> newMemberNames = new ArrayList<String>();
                        for (String item: members) {
                        	newMemberIds.add(JIDUtils.toFullAccount(item));
                        	newMemberNames.add(WifiMessage$Buddy.getBuddyLabelByAccount(item, context));
                        }
                        String newMemberString = StringUtils.join(newMemberNames, SEPARATOR);
                        entry.setExternalIds(StringUtils.join(newMemberIds, SEPARATOR));
                        boolean isNameEditedByUser = false;
                        if (!TextUtils.isEmpty(entry.nickname)) {
                            // group defined name when creating it
                            isNameEditedByUser = true;
                        } else {
                            entry.nickname = newMemberString;
                        }
                        ArrayList<BuddyEntry> newMemberEntries = new ArrayList<BuddyEntry>(1);
                        newMemberEntries.add(entry);
                        // Inserting does not give back a row id, so the id is looked up by account
                        // afterwards. The flag update and both messages need that row id.
                        WifiMessage$Buddy.bulkInsertEntries(context, newMemberEntries, false);
                        long rowId = WifiMessage$Buddy.getIdByAccountName(entry.accountId, context);
                        entry.rowId = rowId;
                        
                        // Sets flag bit 4 so that later syncs and invites treat the name as
                        // user-chosen and leave it unchanged.
                        if (isNameEditedByUser) {
                        	int property = WifiMessage$Buddy.getFlagsById(rowId, context);
                        	property |= 4;
                        	WifiMessage$Buddy.setFlagsById(rowId, property, context);
                        }

                        // insert group invite message into database
                        String message = context.getString(R.string.group_invite_msg,
                                XiaoMiAccount.getInstance(context).getNickname(), newMemberString);
                        MessageData data = new MessageData(message, true, true,
                                0,
                                System.currentTimeMillis(), System.currentTimeMillis(), rowId, "",
                                rowId, 1, null, 0L, 0L, null);
                        WifiMessage$Sms.insertMessage(data, context);

                        if (unSupportIds != null && unSupportIds.length() > 0) {
                            String errorMessage = context.getString(
                                    R.string.group_invite_error_msg, builder.toString());
                            MessageData errorData = new MessageData(errorMessage,
                                    true, true, 0, System.currentTimeMillis(),
                                    System.currentTimeMillis(), rowId, "", rowId, 1, null, 0L, 0L,
                                    null);
                            WifiMessage$Sms.insertMessage(errorData, context);
                        }
                    } else if (jresult.get("R").equals("109")) {
                        errorCode = R.string.group_create_error_no_friend_support;
                    } else if (jresult.get("R").equals("105")) {
                        errorCode = R.string.group_create_error_not_friend;
                    } else {
                        errorCode = R.string.group_create_error_unknown;
                    }
                }
            } catch (IOException e) {
                MyLog.logException(e);
                errorCode = R.string.group_create_error_unknown;
            } catch (JSONException e) {
                MyLog.logException(e);
                errorCode = R.string.group_create_error_unknown;
            }
        }
        return errorCode;
    }

    /**
     * Resolves a group's stored member ids into cached buddy entries. It returns null if the group
     * itself is not cached. Members missing from the cache are skipped, so the list can be shorter
     * than the stored id list.
     */
    public List<BuddyEntry> getBuddyEntries(Context context, String accountId) {
        BuddyEntry groupBuddy = BuddyCache.getByAccount(accountId, context);
        if (groupBuddy == null) {
            return null;
        }
        String[] groupIds = groupBuddy.getExternalIds().split(SEPARATOR);

        List<BuddyEntry> buddies = new ArrayList<BuddyEntry>(groupIds.length);
        for (String otherUser : groupIds) {
            BuddyEntry otherUserBuddy = BuddyCache.getByAccount(JIDUtils.toFullAccount(otherUser), context);
            if (otherUserBuddy != null) {
                buddies.add(otherUserBuddy);
            }
        }
        return buddies;
    }

    /**
     * Downloads every group the user belongs to and saves each one through saveGroup. Afterwards
     * the "pref_gp_failed" setting records whether the sync fell short. It is false only when the
     * status was ok and every group saved. An IOException, a JSONException, a non-ok status or any
     * failed save sets it to true.
     */
    synchronized public void syncGroups() {
        String userId = XiaoMiAccount.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.userGroupsUrl, userId);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", userId));
        boolean result = false;
        try {
            String ret = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
            if (TextUtils.isEmpty(ret)) {
                // An empty response returns before the preference update, so "pref_gp_failed"
                // keeps whatever value it had before.
                return;
            }
            JSONObject jresult = new JSONObject(ret);
            if (jresult.getString("S").equalsIgnoreCase("ok")) {
                JSONArray jgroups = jresult.getJSONArray("R");
                result = true;
                for (int i = 0; i < jgroups.length(); i++) {
                    // save the all members to group

                    JSONObject group = jgroups.getJSONObject(i);
                    String accountId = group.getString("guid");
                    String groupName = group.optString("gname");
                    // getString also accepts a JSON array here and returns it as text. The
                    // brackets are stripped so that only the comma-separated inner part reaches
                    // saveGroup.
                    String members = group.getString("members");
                    if (members.startsWith("[")) {
                        members = members.substring(1, members.length() - 1);
                    }

                    if (!saveGroup(accountId, groupName, members)) {
                        result = false;
                    }
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        if (!result) {
            MLPreferenceUtils.setSettingBoolean(context, "pref_gp_failed", true);
        } else {
            MLPreferenceUtils.setSettingBoolean(context, "pref_gp_failed", false);
        }
    }

    /**
     * Asks the user for a group name before creating a group. OK is handled by
     * NameDialogClickListener with the entered name, and Cancel by ConfirmClickListener. Both
     * receive the same callback.
     */
    public void showGroupNameDialog(Activity activity, Collection<String> newMembers,
            ResultCallback resultCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.AppTheme));
        builder.setTitle(R.string.group_name_title);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.namecard_edit_dialog, null);
        builder.setView(dialogView);

        EditText nameInput = (EditText) dialogView.findViewById(R.id.edit_content);
        nameInput.setHint(R.string.group_name_title);

        builder.setPositiveButton(R.string.ok_button, new NameDialogClickListener(this, nameInput,
                activity, newMembers, resultCallback));
        builder.setNegativeButton(R.string.btn_cancel, new ConfirmClickListener(this,
                resultCallback));
        builder.show();
    }

    /**
     * Copies the array into a mutable list, because later steps such as createGroup remove
     * unsupported accounts from the collection.
     */
    public void showGroupNameDialogForArray(Activity activity, String[] newMembers,
            ResultCallback resultCallback) {
        ArrayList<String> members = new ArrayList<String>();
        for (int i = 0; i < newMembers.length; i++) {
            members.add(newMembers[i]);
        }
        showGroupNameDialog(activity, members, resultCallback);
    }
    
    public void cacheBuddyName(String account, String buddyName) {
        ArrayList<BuddyEntry> buddies = BuddyCache.getAllEntries(context);
        if (!buddies.isEmpty()) {
            String replacement = JIDUtils.getLocalPart(account);
            if (replacement == null) {
                replacement = account;
            }
            Map<String, String> buddyKeyValues = new HashMap<String, String>();
            buddyKeyValues.put(replacement, buddyName);
            for (BuddyEntry buddyEntry : buddies) {
                if (buddyEntry.getExternalIds().contains(account)) {
                    
                }
            }
        }

    }

    /**
     * Leaves a group on the server and deletes the local group row only when the server answers
     * ok. It returns true only in that case; any network or parse error leaves local data
     * unchanged and returns false.
     */
    public boolean quitGroup(String groupId) {
        boolean result = false;
        String url = String.format(NetworkEndpoints.groupMembersDeleteUrl, groupId);
        String userId = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("guid", groupId));
        params.add(new BasicNameValuePair("uuid", userId));
        try {
            String ret = HttpRequestHelper.postWithApiHosts(context, url, params);

            if (!TextUtils.isEmpty(ret)) {
                JSONObject jresult = new JSONObject(ret);
                if (jresult.getString("S").equalsIgnoreCase("ok")) {
                    WifiMessage$Buddy.deleteBuddy(groupId, context);
                    result = true;
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return result;
    }

    public synchronized boolean saveGroup(String accountId, String groupName, String members) {
        boolean result;
        boolean isAnonymousGroup = true;

        BuddyEntry buddyEntry = BuddyCache.getByAccount(accountId, context);
        if (buddyEntry == null) {
            buddyEntry = new BuddyEntry(accountId);
            buddyEntry.setExternalIds("");
            buddyEntry.nickname = groupName;
            isAnonymousGroup = true;
        } else if (buddyEntry.rowId > 0) {
            // A server-supplied name replaces the local one only for groups whose name was not
            // chosen by the user.
            isAnonymousGroup = ((WifiMessage$Buddy.getFlagsById(buddyEntry.rowId, context) & 4) == 0);
            if (isAnonymousGroup && !TextUtils.isEmpty(groupName)) {
                buddyEntry.nickname = groupName;
            }
        }

        // have its members
        String[] groupIds;
        // An empty members string means the caller has no list, so the members are fetched from
        // the group status endpoint instead.
        if (TextUtils.isEmpty(members)) {
            groupIds = fetchGroupMembers(accountId);
        } else {
            groupIds = members.split(",");
        }

        if (groupIds == null || groupIds.length == 0) {
            result = false;
        } else {
            StringBuilder externalIdsBuilder = new StringBuilder();
            StringBuilder groupNameBuilder = new StringBuilder();
        
            buddyEntry.buddyType = 8;
            ArrayList<BuddyEntry> newEntryList = new ArrayList<BuddyEntry>();
            ArrayList<String> needFetchMemberIds = new ArrayList<String>();
            for (String memberId : groupIds) {
                String accountMemberId = JIDUtils.toFullAccount(memberId);
                BuddyEntry memberEntry = BuddyCache.getByAccount(accountMemberId, context);
                // Unknown members go into the ids but not into the name builder; their names are
                // appended later by updateMemberInfo, once their profiles are fetched.
                if(memberEntry == null) {
                	MyLog.logInfo("群成员"+memberId+"不在我的好友列表中，创建之");
                	memberEntry = new BuddyEntry(accountMemberId);
                	memberEntry.buddyType = 9;
                    newEntryList.add(memberEntry);
                    needFetchMemberIds.add(memberId);
                } else {
                    // Type 4 members are left out of both the stored ids and the name.
                    if(memberEntry.buddyType == 4) {
                        continue;
                    }
                    groupNameBuilder.append(WifiMessage$Buddy.getBuddyLabelByAccount(memberEntry.accountId, context)).append(",");
                }
                externalIdsBuilder.append(accountMemberId).append(",");
            }
            
            String groupMembers = groupNameBuilder.toString();
            String externalIds = externalIdsBuilder.toString();
            // Each id was added with a trailing comma, and the last one is cut off. For example,
            // members "1,2" give "<full 1>,<full 2>".
            if (!TextUtils.isEmpty(externalIds)) {
                externalIds = externalIds.substring(0, externalIds.length() - 1);
            }
            // The member rows are inserted before the group row, so every id the group stores
            // already has a buddy row.
            if (!newEntryList.isEmpty()) {
                WifiMessage$Buddy.bulkInsertEntries(context, newEntryList, false);
            }
            buddyEntry.setExternalIds(externalIds);
            if (!TextUtils.isEmpty(groupMembers)) {
                this.members = groupMembers.substring(0, groupMembers.length() - 1);
            } else {
                this.members = "";
            }
            if (isAnonymousGroup && TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(this.members)) {
                buddyEntry.nickname = this.members;
            }
            ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            entries.add(buddyEntry);
            WifiMessage$Buddy.bulkInsertEntries(context, entries, false);
            if (!TextUtils.isEmpty(groupName)) {
                // this is a named group
                int showName = WifiMessage$Buddy.getFlagsByAccount(buddyEntry.accountId, context);
                showName |= 4;
                WifiMessage$Buddy.setFlagsByAccount(buddyEntry.accountId, showName,
                        context);
            }
            if (!needFetchMemberIds.isEmpty()){
                // Anonymous, unnamed groups get the fetched names appended to the nickname built
                // above. Otherwise only the member rows are updated.
                updateMemberInfo(buddyEntry, needFetchMemberIds, isAnonymousGroup && TextUtils.isEmpty(groupName));
            }
            result = true;
        }
        return result;
    }
}
