/*
 * Creates a new big group on the server in the background. onPreExecute shows a progress dialog.
 * doInBackground posts uuid, name, optional icon, level, type and, when known, location to the
 * group endpoint. On a success reply it builds a local buddy entry for the new group, stores it in
 * activity.buddy and calls inviteBuddy. onPostExecute dismisses the dialog and, only when a buddy
 * id came back, records it as the created group id and opens recipient selection.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class CreateGroupTask extends AsyncTask<Void, Void, String> {
    final CreateGroupActivity activity;

    private String uuid;

    private String groupName;

    private String icon;

    private String groupType;

    private ProgressDialog progressDialog;

    /**
     * Sent as the level field exactly as passed to the constructor.
     */
    private int level = 0;

    public CreateGroupTask(CreateGroupActivity activity, String uuid, String groupName, String icon, String type,
                    int level) {
        super();
        this.activity = activity;
        this.groupName = groupName;
        this.uuid = uuid;
        this.icon = icon;
        this.groupType = type;
        this.level = level;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null,
                        activity.getString(R.string.creating));

        super.onPreExecute();
    }

    protected String createGroupInBackground(Void... params) {
        // With an empty name or uuid nothing is sent and null is returned, so onGroupCreated only
        // closes the dialog.
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(uuid)) {
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("uuid", uuid));

                nvps.add(new BasicNameValuePair("name", groupName));
                // The icon is optional and left out when empty, while the type field is added
                // unconditionally.
                if (!TextUtils.isEmpty(icon)) {
                    nvps.add(new BasicNameValuePair("icon", icon));
                }
                nvps.add(new BasicNameValuePair("level",
                                String.valueOf(level)));

                nvps.add(new BasicNameValuePair("type", this.groupType));
                // location info
                if (AppGlobals.latitude>0 && AppGlobals.longitude>0) {
                    nvps.add(new BasicNameValuePair("longitude",
                                                    String.valueOf(AppGlobals.longitude)));
                    nvps.add(new BasicNameValuePair("latitude",
                                                    String.valueOf(AppGlobals.latitude)));
                    if(!TextUtils.isEmpty(AppGlobals.address)){
                        nvps.add(new BasicNameValuePair("locationInfo",
                                String.valueOf(AppGlobals.address)));
                    }
                }
                
                // The uuid fills the placeholder in the endpoint template and is also sent in the
                // body.
                String url = String.format(NetworkEndpoints.groupUrl, uuid);
                String result = HttpRequestHelper.postWithApiHosts(activity, url, nvps);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);

                    // A reply without a code field, or with code 0 but no positive gid, falls
                    // through to return null without any toast.
                    if (object.has("code")) {
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject data = object.optJSONObject("data");
                            if (data != null && data.has("gid")) {
                                long gid = data.optLong("gid", 0L);
                                if (gid > 0) {
                                    // The local buddy id is the gid followed by the .muc suffix,
                                    // e.g. gid 12345 gives "12345.muc".
                                    String buddyId = String.valueOf(gid) + ".muc";
                                    activity.buddy = new BuddyEntry(
                                                    buddyId);
                                    // Buddy type 18 is the same value CreatedGroupAdapter checks
                                    // before reading group info from the external ids.
                                    activity.buddy.buddyType = 18;
                                    activity.buddy.nickname = groupName;
                                    BigGroupInfo bigGroupInfo = new BigGroupInfo();
                                    bigGroupInfo.setOwnerId(uuid);
                                    bigGroupInfo.setGroupName(groupName);
                                    // The creator is added as the only member with role 4, and the
                                    // group info gets role 4 as well, so the buddy's external ids
                                    // JSON carries owner, name and this one member.
                                    GroupMember gm = new GroupMember();
                                    gm.setGroupBuddyId(buddyId);
                                    gm.setRole(4);
                                    gm.setAccount(activity.selfId);
                                    bigGroupInfo.getMembers()
                                                    .add(gm);
                                    bigGroupInfo.setRole(4);
                                    // toJson runs after the member and role are set, so the
                                    // serialised JSON includes them.
                                    activity.buddy.setExternalIds(bigGroupInfo
                                                    .toJson());
                                    // inviteBuddy is called on the worker thread, after
                                    // activity.buddy has been assigned and before the id is
                                    // returned.
                                    activity.inviteBuddy();
                                    return buddyId;
                                }
                            }
                        } else if (object.has("description")) {
                            String description = object
                                            .getString("description");
                            ToastUtil.showToastText(activity, "Failed:" + description);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Network and parse failures are only logged; the method then returns null like
                // any other failure.
                MyLog.logException(e);
            } catch (IOException e) {
                MyLog.logException(e);
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        return null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return createGroupInBackground(params);
    }

    protected void onGroupCreated(String result) {
        // The dialog is closed for every outcome, before recipient selection opens.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result != null) {
            MyLog.log("createGroup success! groupId=" + result);
            // createdGroupId is assigned only for a non-null result, so a failed attempt leaves
            // any earlier value in place.
            activity.createdGroupId = result;

            activity.openRecipientsSelect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onGroupCreated(result);
    }

}
