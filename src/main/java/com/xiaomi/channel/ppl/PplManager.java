/*
 * Singleton that wraps the nearby-people HTTP API and coordinates the local conversation list.
 * Network methods read the signed-in user's id and send it as uuid. They fill the URL templates
 * with String.format and return the raw response string, or null when the request throws. The
 * static pplList is filled by PplListLoadTask and trimmed by PplDeleteTask. refresh, loadMore and
 * the loading, reloadPending and pageSize fields keep at most one load in flight, and listeners
 * hear about each completed load. processRelations turns server relation changes into buddy rows,
 * threads, messages and notifications.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageHandler;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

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

public class PplManager {

    /**
     * Templates are filled by String.format with the user id first and, where a second %s exists,
     * the friend id.
     */
    public final static String BASE_URL = "http://" + NetworkEndpoints.API_HOST + "/sns/v3";

    public static final String USERS_URL = BASE_URL + "/user/%s/ppl/@users";

    public static final String DELETE_URL = BASE_URL + "/user/%s/ppl/%s/delete";

    public static final String WARM_URL = BASE_URL + "/user/%s/ppl/warm";

    public static final String TOTAL_URL = BASE_URL + "/user/%s/ppl/@total";

    public static final String RELATIONS_URL = BASE_URL + "/user/%s/ppl/@relations";

    public static final String EXCHANGE_REQUEST_URL = BASE_URL + "/user/%s/ppl/%s/exchange/request";

    public static final String EXCHANGE_RESPONSE_URL = BASE_URL + "/user/%s/ppl/%s/exchange/response";

    public static final String LOGOUT_URL = BASE_URL + "/user/%s/ppl/logout";

    public static final String CITY_URL = BASE_URL + "/user/%s/ppl/@city";

    public static final String TIPS_URL = BASE_URL + "/user/%s/ppl/@tips";

    public static final String UPDATE_VOICE_SIGN_URL = BASE_URL + "/user/%s/ppl/updateVoiceSignURL";

    public static final String VOICE_SIGN_URL = BASE_URL + "/user/%s/ppl/@voiceSignURL";
    /**
     * Unlike the other endpoints, this one is not built from BASE_URL, so changing BASE_URL does
     * not change where reports go.
     */
    public static final String REPORT_URL = "http://api.chat.example" + "/v3/user/%s/report";
    /**
     * Step by which loadMore grows pageSize. It is also the initial page size.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Shared by all instances and both tasks. The load task replaces it wholesale, while the
     * delete task removes entries from whichever list is current.
     */
    static List<ConversationItemData> pplList = new ArrayList<ConversationItemData>();
    public static final String PREFIX_1 = "001$";
    public static final String PREFIX_EXCHANGE = "003#";
    /**
     * Written by PplListLoadTask: true only when the last load returned exactly pageSize rows.
     */
    boolean hasMore = false;
    /**
     * True from refresh until PplListLoadTask.onPostExecute, so overlapping refresh calls do not
     * start a second load.
     */
    boolean loading = false;
    /**
     * Set when refresh is called during a load. PplListLoadTask.onPostExecute then calls refresh
     * once more, so several calls made during one load collapse into one follow-up load.
     */
    boolean reloadPending = false;
    /**
     * Row limit for the next load. It only grows, 20 to 40 to 60, through loadMore.
     */
    int pageSize = PAGE_SIZE;
    private static PplManager instance = null;

    /**
     * Callbacks told through onDone after each successful list load. addListener keeps entries
     * unique.
     */
    public List<Callback> listeners = new ArrayList<Callback>();


    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PplManager getInstance() {
        if (instance == null) {
            instance = new PplManager();
        }
        return instance;
    }

    private PplManager() {

    }

    /**
     * Called from PplListLoadTask.onPostExecute after pplList has been replaced, so callbacks can
     * read the new list through getPplList.
     */
    final void notifyListeners() {
        for (Callback callback : listeners) {
            callback.onDone();
        }
    }

    /**
     * POSTs only the uuid. An IOException is printed, and the method returns null after logging.
     */
    public String fetchWarm(Context ctx) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));

        String api = String.format(WARM_URL, uuid);

        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        MyLog.info("getPPLFriendWarm-response =" + rs);
        return rs;
    }

    /**
     * The response value is sent unchanged as the action parameter, and the friend id appears both
     * in the URL path and as a parameter.
     */
    public String sendExchangeResponse(Context ctx, String friend, String response) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friend", friend));
        params.add(new BasicNameValuePair("action", response));

        String api = String.format(EXCHANGE_RESPONSE_URL, uuid, friend);
        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (IOException ex) {
            MyLog.error(ex);
        }
        MyLog.info("Send ResponseExchange-response =" + rs);
        return rs;
    }

    /**
     * GET with the coordinates and the first value passed through as strings. No parsing or
     * validation happens here.
     */
    public String fetchNearbyFriends(Context ctx, String first, String longitude, String latitude) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("first", first));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));

        String api = String.format(USERS_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
        } catch (IOException ex) {
            MyLog.error(ex);
        }
        MyLog.info("getPPLFriend-response =" + rs);
        return rs;
    }

    /**
     * The current user is sent as both uuid and reporterId, and the friend as defendantId. Any
     * exception, not just IOException, is caught, giving null.
     */
    public String reportMessage(Context ctx, String sms_id,
                                String friend_id, String report_type, String record_body) {

        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("sourceId", sms_id));
        params.add(new BasicNameValuePair("checkType", "10051"));
        params.add(new BasicNameValuePair("defendantId", friend_id));
        params.add(new BasicNameValuePair("reporterId", uuid));
        params.add(new BasicNameValuePair("reportType", report_type));
        params.add(new BasicNameValuePair("audioUrl", record_body));
        String api = String.format(REPORT_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MyLog.info("reportPPLMsg-response = " + rs);
        return rs;
    }


    /**
     * Each call starts its own task with no deduplication, so two calls for the same id run two
     * deletes.
     */
    public void deleteConversationAsync(Context context, String buddyId) {
        new PplDeleteTask(this, context, buddyId).execute();
    }

    /**
     * Hands the whole id list to one DeleteConversationTask instead of starting a PplDeleteTask
     * per id.
     */
    public void runBatchAsync(Context context, List<String> ids){
        new DeleteConversationTask(this, context, ids).execute(new Void[0]);
    }

    /**
     * A callback already present by equals is not added again, so it is notified once per load.
     */
    public void addListener(Callback cb) {
        if (!listeners.contains(cb)) {
            listeners.add(cb);
        }
    }

    public String getOnlineNum(Context ctx) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));

        String api = String.format(TOTAL_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
        } catch (IOException ex) {
            MyLog.error(ex);
        }
        MyLog.info("getOnlineNumApi-response =" + rs);
        return rs;
    }

    /**
     * Returns the live static list, not a copy. Changes made by the delete task show through it
     * until the next load replaces it.
     */
    public List<ConversationItemData> getPplList() {
        return pplList;
    }

    /**
     * Fetches relation changes since startTime and applies them locally. Relation 0 removes local
     * data for cached buddies. A non-zero relation for an uncached account inserts a buddy and
     * then acts on the relation code. Cached buddies with a non-zero relation are left as they
     * are. The server's new timestamp is stored last.
     */
    public void processRelations(Context ctx, String startTime) {
        String rs = getRelations(ctx, startTime);
        // A null response means nothing is changed and last_ppl_ts is not advanced.
        if (rs != null) {
            try {
                JSONObject json = new JSONObject(rs);
                String result = json.optString("result");
                // Only a result of "ok", in any case, is processed. Any other result leaves local
                // data and the stored timestamp unchanged.
                if ("ok".equalsIgnoreCase(result)) {
                    json = json.getJSONObject("data");
                    // optLong yields 0 when "r" is absent. That 0 is what gets stored at the end.
                    long lastTS = json.optLong("r");
                    // A missing "rels" array throws JSONException, which skips all processing and
                    // the timestamp save.
                    JSONArray rels = json.getJSONArray("rels");
                    List<AudioInfo> needAddList = new ArrayList<AudioInfo>();
                    StringBuilder needCityIds = new StringBuilder();
                    int len = rels.length();
                    for (int i = 0; i < len; i++) {
                        json = rels.getJSONObject(i);
                        String id = json.getString("id");
                        // A returned id of 0 means the account is not in the buddy cache.
                        long buddyId = BuddyCache.getIdByAccount(JIDUtils.toXiaomiJid(id), ctx);
                        int relation = 0;
                        try {
                            // A non-numeric rel skips only this entry, and the loop continues with
                            // the next one.
                            relation = Integer.parseInt(json.getString("rel"));
                        } catch (NumberFormatException e) {
                            MyLog.info("NumberFormatException");
                            continue;
                        }
                        // AudioInfo is used here only as a pair: text carries the account id and
                        // count carries the relation code.
                        AudioInfo info = new AudioInfo(this);
                        info.text = id;
                        info.count = relation;
                        // unknown buddy with a relation: queue it for insertion
                        if (buddyId == 0 && relation != 0) {
                            // The comma depends on the index in rels. For three rels where only
                            // indexes 0 and 2 are queued, with ids a and c, the string becomes
                            // "a,c".
                            needCityIds.append(id);
                            if (i < len - 1) {
                                needCityIds.append(",");
                            }

                            needAddList.add(info);
                        }

                        // 0: NO_RELATION
                        if (relation == 0) {
                            MyLog.info("............NO_RELATION" + id);

                            // For a cached buddy the thread is always deleted. The buddy row
                            // itself is deleted only when its type is 19, the type this method
                            // gives the buddies it inserts below.
                            if (buddyId != 0) {
                                if( BuddyCache.getTypeByAccount(JIDUtils.toXiaomiJid(id),ctx) == 19){
                                    //delete buddy
                                    WifiMessage$Buddy.deleteBuddy(JIDUtils.toXiaomiJid(id), ctx);
                                }
                                //delete thread
                                WifiMessage.ThreadBump.deleteThread(buddyId, ctx);
                            }
                        }
                    }
                    String ids = needCityIds.toString();
                    // The city lookup and the inserts run only when at least one uncached account
                    // with a relation was queued.
                    if (!TextUtils.isEmpty(ids) && needAddList.size() > 0) {
                        // getFriendCities returns an empty map on failure. In that case extraJson
                        // stays unset and the list shows the unknown-location text.
                        Map<String, String> cityMap = getFriendCities(ctx, ids);
                        for (AudioInfo info : needAddList) {
                            BuddyEntry buddyEntry = new BuddyEntry();
                            String account = info.text;
                            String xmJID = JIDUtils.toXiaomiJid(account);
                            buddyEntry.accountId = JIDUtils.toXiaomiJid(xmJID);
                            // Type 19 is the value the relation-0 branch checks, so buddies
                            // inserted here are removed again when their relation later drops to
                            // 0.
                            buddyEntry.buddyType = 19;
                            if (cityMap != null && cityMap.containsKey(info.text)) {
                                // The city string becomes extraJson, which PplListLoadTask shows
                                // as the conversation's status.
                                buddyEntry.extraJson = cityMap.get(account);
                            }
                            WifiMessage$Buddy.insertEntry(buddyEntry, ctx, false);
                            // The new row id is read back by account and used to key the thread
                            // check, messages and notifications below.
                            int buddyId = WifiMessage$Buddy.getIdByAccountName(xmJID, ctx);
                            // Codes 2, 4 and 5 are only logged. Codes 1, 3 and 6 write local data
                            // or notifications.
                            switch (info.count) {
                                case 1: // FRIEND
                                    MyLog.info("............FRIEND" + account);
                                    boolean threadCreated = false;
                                    Cursor cursor = null;
                                    try {
                                        // Checks whether a thread row already exists for this
                                        // buddy. A failed query leaves threadCreated false.
                                        cursor = ctx.getContentResolver().query(WifiMessage.ThreadBump.CONTENT_URI, new String[]{"buddy_id"},
                                                "buddy_id=?", new String[]{String.valueOf(buddyId)}, null);
                                        if(cursor != null){
                                            threadCreated = cursor.getCount() > 0 ? true : false;
                                        }
                                    } catch (Exception e) {
                                        MyLog.error(e);
                                    } finally {
                                        if(cursor != null && !cursor.isClosed()){
                                            cursor.close();
                                        }
                                    }
                                    // skipped when such a message exists in an existing thread, or the conversation is open
                                    if ((!WifiMessage$Sms.hasType28Message(ctx, String.valueOf(buddyId)) ||
                                            !threadCreated) &&
                                            PPLComposeActivity.currentBuddyId != buddyId) {
                                        // Runs unless a type-28 message exists and a thread
                                        // already exists, or unless the compose screen is showing
                                        // this buddy. For example, a brand-new buddy with no
                                        // thread always proceeds when it is not the one open.
                                        PPLComposeActivity.prepareConversation(ctx, account, buddyId, false);
                                        PPLComposeActivity.updateConversation(ctx, buddyId);
                                        XmppMessageHandler.notifyPplMessage(26, "", ctx, xmJID, buddyId, true);
                                    }
                                    break;

                                case 2: // EXCHANGE_REQUEST
                                    MyLog.info("............EXCHANGE_REQUEST" + account);
                                    break;

                                case 4: // EXCHANGE_REQUEST_REJECT
                                    MyLog.info("............EXCHANGE_REQUEST_REJECT" + account);
                                    break;
                                case 5: // EXCHANGE_REQUEST_BE_REJECTED
                                    MyLog.info("............EXCHANGE_REQUEST_BE_REJECTED" + account);
                                    break;
                                case 6: // EXCHANGED
                                    MyLog.info("............EXCHANGED" + account);
                                    int flags = 798;
                                    // Updates the buddy's flags to a fixed value for an exchanged
                                    // relation.
                                    WifiMessage$Buddy.setFlagsById(buddyId, flags, ctx);
                                    //insert success msg
                                    if (WifiMessage$Sms.hasMessageWithPrefix(ctx, String.valueOf(buddyId), PREFIX_EXCHANGE)) {
                                        WifiMessage$Sms.insertMessage(new MessageData(ctx.getString(R.string.ppl_compose_exchanged_success_msg)
                                                , true, false, 0,
                                                System.currentTimeMillis(), System.currentTimeMillis(),
                                                buddyId, null, 0, 25, null, 0l, 0l, null), ctx);
                                        XmppMessageHandler.notifyPplMessage(26
                                                , ctx.getString(R.string.ppl_notification_accept), ctx, xmJID, buddyId, true);
                                    }
                                    break;
                                case 3: // EXCHANGE_REQUEST_APPROVAL
                                    MyLog.info("............EXCHANGE_REQUEST_APPROVAL" + account);
                                    String notification_message = "收到" + account + "的交换名片请求";
                                    // Unlike the friend and exchanged cases, a request message is
                                    // always inserted, with no check for an earlier one.
                                    WifiMessage$Sms.insertMessage(new MessageData(notification_message, true, false,
                                            0, System.currentTimeMillis(),
                                            System.currentTimeMillis(), buddyId, null, 0, 26, null, 0l, 0l, null), ctx);
                                    XmppMessageHandler.notifyPplMessage(26
                                            , ctx.getString(R.string.ppl_notification_request), ctx, xmJID, buddyId, true);
                                    break;
                            }
                        }
                    }
                    // Saved only after every entry is handled, so a JSONException partway through
                    // leaves the old timestamp for the next call.
                    MLPreferenceUtils.putLong(ctx, "last_ppl_ts", lastTS);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Removal uses equals, and removing a callback that is not registered does nothing.
     */
    public void removeListener(Callback cb) {
        listeners.remove(cb);
    }

    public String getTips(Context ctx) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));

        String api = String.format(TIPS_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        MyLog.info("getPPLTips-response =" + rs);
        return rs;
    }

    /**
     * The voice-sign URL is sent as the vsurl parameter. Any exception gives null.
     */
    public String updateVoiceSignUrl(Context ctx, String voiceSignURL) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("vsurl", voiceSignURL));

        String api = String.format(UPDATE_VOICE_SIGN_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MyLog.info("updateSoundURL-response =" + rs);
        return rs;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Despite its name, the second argument is sent as the friendId parameter of a GET.
     */
    public String getVoiceSignUrl(Context ctx, String voiceSignURL) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friendId", voiceSignURL));

        String api = String.format(VOICE_SIGN_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MyLog.info("getSoundURL-response =" + rs);
        return rs;
    }

    /**
     * Grows the limit and reloads from the newest thread, for example from 20 to 40 rows. It does
     * nothing when the last load was not full.
     */
    public void loadMore() {
        if (hasMore) {
            pageSize += PAGE_SIZE;
            refresh();
        }
    }

    /**
     * Unlike the other calls, an IOException propagates to the caller, and the response is only
     * logged.
     */
    public void logout(Context ctx) throws IOException {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        String api = String.format(LOGOUT_URL, uuid);
        String rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        MyLog.info("logoutPPL-response = " + rs);
    }

    /**
     * PplDeleteTask calls this on its background thread with the node of the buddy's account. The
     * friend id goes into both the URL path and the parameters.
     */
    public String deleteFriend(Context ctx, String friend) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friend", friend));

        String api = String.format(DELETE_URL, uuid, friend);
        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (IOException ex) {
            MyLog.error(ex);
        }
        MyLog.info("deletePPLFriend-response =" + rs);
        return rs;
    }

    /**
     * Starts a load task only when none is running. Otherwise it marks a pending reload that
     * PplListLoadTask starts when it finishes.
     */
    public void refresh() {
        if (loading) {
            reloadPending = true;
        } else {
            loading = true;
            reloadPending = false;
            new PplListLoadTask(this).execute();
        }
    }

    public String requestExchange(Context ctx, String fid) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friend", fid));

        // fid fills the second %s, so it appears in the URL path as well as the friend parameter.
        String api = String.format(EXCHANGE_REQUEST_URL, uuid, fid);
        String rs = null;
        try {
            rs = HttpRequestHelper.postWithApiHosts(ctx, api, params);
        } catch (IOException ex) {
            MyLog.error(ex);
        }
        MyLog.info("send RequestExchange-response =" + rs);
        return rs;
    }

    public String getRelations(Context ctx, String startTime) {
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        // startTime is passed through unchanged. processRelations is the caller that interprets
        // the response.
        params.add(new BasicNameValuePair("startTime", startTime));

        String api = String.format(RELATIONS_URL, uuid);
        String rs = null;
        try {
            rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        MyLog.info("getPPLRelations-response =" + rs);
        return rs;
    }

    /**
     * Returns a map from friend id to city name. Keys are String.valueOf of a long, so they must
     * equal the account strings processRelations looks up. Any failure, including a null response
     * or a missing list, is caught, leaving the map empty or holding only the entries parsed
     * before the failure.
     */
    public Map<String, String> getFriendCities(Context ctx, String fIds) {
        Map<String, String> resultMap = new HashMap<String, String>();
        String uuid = XiaoMiJID.getInstance(ctx).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friendIds", fIds));
        String api = String.format(CITY_URL, uuid);
        try {
            String rs = HttpRequestHelper.getWithParamsAndContext(Uri.parse(api), params, ctx);
            MyLog.info("getFriendCity-response = " + rs);
            JSONObject json = new JSONObject(rs);
            // optInt yields 0 when "code" is absent, so a response without a code is treated as
            // success.
            int errCode = json.optInt("code");
            if (errCode == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray cityArr = data.optJSONArray("list");
                    int len = cityArr.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject o = cityArr.getJSONObject(i);
                            long id = o.optLong("id");
                            // Entries whose id is missing, non-numeric or not positive are
                            // skipped, because optLong gives 0 for them.
                            if (id > 0) {
                                resultMap.put(String.valueOf(id), o.optString("city"));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MyLog.error(ex);
        }
        return resultMap;
    }
}
