/*
 * Searches Weibo @-user suggestions for a query and turns them into the manager's contact list.
 * doInBackground sends the suggestion request and then, still off the main thread, fetches each
 * suggested user's profile into userInfos. onPostExecute parses the suggestions again on the main
 * thread, builds a SinaUser from each cached profile, and hands the refilled manager.contacts to
 * the contact listener. userInfos is the state shared between the two phases, so it must be
 * complete before handleSuggestions runs.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchAtUsersTask extends AsyncTask {
    final SinaSixinManager manager;
    final Context context;
    final String query;
    /**
     * Maps each suggested uid to its raw profile response, or to null when that fetch failed; it
     * is written in the background and read in onPostExecute.
     */
    final Map<String, String> userInfos = new HashMap<String, String>();

    SearchAtUsersTask(SinaSixinManager manager, Context context, String query) {
        this.manager = manager;
        this.context = context;
        this.query = query;
    }

    protected String requestSuggestions(Void... params) {
        String response = null;
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        final String url = String.format(NetworkEndpoints.socialWeiboUrl, uuid);
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("uuid", uuid));
        queryParams.add(new BasicNameValuePair("url",
                "https://api.weibo.com/2/search/suggestions/at_users.json"));
        queryParams.add(new BasicNameValuePair("post", "false"));

        List<NameValuePair> reqParamsBase = new ArrayList<NameValuePair>();
        reqParamsBase.add(new BasicNameValuePair("q", query));
        reqParamsBase.add(new BasicNameValuePair("type", "1"));
        reqParamsBase.add(new BasicNameValuePair("range", "2"));
        // The params string is joined by hand: pairs with a null value are skipped and the
        // trailing '&' is removed, so query "ab" gives q=ab&type=1&range=2 and a null query gives
        // type=1&range=2.
        StringBuffer sb = new StringBuffer();
        for (NameValuePair p : reqParamsBase) {
            if (p.getValue() != null) {
                sb.append(p.getName()).append("=").append(p.getValue()).append("&");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        queryParams.add(new BasicNameValuePair("params", sb.toString()));
        try {
            response = HttpRequestHelper.postWithApiHosts(context, url, queryParams);
        } catch (IOException e) {
            MyLog.logException(e);
        }

        return response;
    }

    protected void handleSuggestions(String response) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.get("result").equals("error")) {
                    // 登录态被中断了，需要重新登录
                    if (json.getString("code").equals("24003")) {
                        manager.onSessionExpired(context);
                    }
                } else {
                    // manager.contacts is cleared and refilled in place, so anyone still holding
                    // that list object, such as an adapter given it earlier, sees the new
                    // contents.
                    if (manager.contacts == null)
                        manager.contacts = new ArrayList<SinaUser>();
                    manager.contacts.clear();
                    JSONObject data = json.getJSONObject("data");
                    JSONArray array = data.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String uid = item.getString("uid");
                        // The profile was fetched in doInBackground, off the main thread.
                        String userStr = userInfos.get(uid);
                        // the user lookup failed on the network; skip this entry
                        if (userStr == null) {
                            continue;
                        }
                        JSONObject userJSON = new JSONObject(userStr);
                        String name = null;
                        String url = null;
                        // A per-user error is only logged; that suggestion is dropped rather than
                        // failing the whole list.
                        if (userJSON.get("result").equals("error")) {
                            String description = userJSON.getString("description");
                            MyLog.error("use sina api error " + description);
                        } else {
                            JSONObject userData = userJSON.getJSONObject("data");
                            name = userData.has("name") ? userData.getString("name") : null;
                            // The avatar falls back from avatar_large to profile_image_url, then
                            // to null, which the adapters show as the default picture.
                            url = userData.has("avatar_large") ?
                                    userData.getString("avatar_large") : (userData.has
                                    (
                                            "profile_image_url") ?
                                            userData.getString
                                                    ("profile_image_url") : null);
                            SinaUser newFriend = new SinaUser();
                            newFriend.icon = url;
                            newFriend.nick = name;
                            newFriend.sinaId = JIDUtils.toWeiboJid(uid);
                            manager.contacts.add(newFriend);
                        }
                    }
                    // The listener is called on every non-error reply, even if no contact
                    // survived, so an empty result also refreshes the list.
                    manager.contactListener.onMessageListLoaded(manager.contacts);
                }
            }
        } catch (JSONException e) {
            MyLog.logException(e);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Both network steps run here, on the background thread, because fetchUserInfo blocks on
        // HTTP.
        String response = requestSuggestions((Void[]) params);
        prefetchUserInfos(response);
        return response;
    }

    /**
     * Parses the suggestion reply a first time just to collect uids; a null or error reply fetches
     * nothing. A uid listed twice is fetched twice and the map keeps the last response. If parsing
     * fails partway, the profiles already fetched stay in the map.
     */
    private void prefetchUserInfos(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.get("result").equals("error")) {
                return;
            }
            JSONArray array = json.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                String uid = array.getJSONObject(i).getString("uid");
                userInfos.put(uid, manager.fetchUserInfo(uid, context));
            }
        } catch (JSONException e) {
            // handleSuggestions logs a malformed response.
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleSuggestions((String) result);
    }
}
