/*
 * Client for the wall and topic web service, kept as one shared instance. Most network methods
 * build name-value parameters that include the user id from XiaoMiAccount and send a GET or POST
 * through HttpRequestHelper. They accept the reply only when its status field "S" equals "ok"
 * ignoring case, and they read the payload from "R". I/O and JSON errors are logged and become
 * null or false, and replies are mapped to Topic, WallMessage, TopicDetail and WallReplies. The
 * instance also keeps in-memory lists of topics, nearby topics, favorites and messages, which
 * callers edit through the add, remove, update and clear methods; no fetch method here fills them.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.c.LocationInfo;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallManager {
    /**
     * These four lists are shared state. The getters hand out these same instances, so changes
     * made by callers and by the add, remove, update and clear methods are seen by everyone who
     * holds them.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private ArrayList<Topic> nearbyTopics = new ArrayList<Topic>();
    private ArrayList<Topic> favoriteTopics = new ArrayList<Topic>();
    private ArrayList<WallMessageItem> messages = new ArrayList<WallMessageItem>();

    /**
     * Bound on the number of Wi-Fi entries in buildLocationInfo; the check there shows how many
     * entries are actually added.
     */
    private static final int MAX_WIFI_RESULTS = 10;

    private Context context;

    private static WallManager instance;

    private WallManager(Context context) {
        // Only the application context is kept, because this object lives in a static field and
        // would otherwise hold on to any Activity passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call, using the application held by AppGlobals, and
     * returns that same instance on every later call.
     */
    public static WallManager getInstance() {
        if (instance == null) {
            instance = new WallManager(AppGlobals.getApplication());
        }
        return instance;
    }

    /**
     * Builds a WallMessage from one activity JSON object. The keys a_id, c_d, m and u_id are
     * required, and a missing one throws JSONException, which the calling fetch method turns into
     * a null result. The other keys fall back to empty strings or 0. When a_rs names a resource,
     * a_mm also becomes required and the attachment is resolved against the local attachment
     * store.
     */
    private WallMessage parseMessage(JSONObject activity) throws JSONException {
        WallMessage msg = new WallMessage();
        msg.activityId = activity.getString("a_id");
        msg.createTime = activity.getLong("c_d");
        msg.content = activity.getString("m");
        msg.userId = activity.getString("u_id");
        msg.userName = activity.optString("n");
        msg.icon = activity.optString("i");
        msg.replyCount = activity.optInt("r_c");
        // loc must be exactly 1 to count as having a location; an absent key or any other value
        // gives false.
        msg.hasLocation = activity.optInt("loc") == 1;
        String resourceId = activity.optString("a_rs");
        if (!TextUtils.isEmpty(resourceId)) {
            String mime = activity.getString("a_mm");
            long size = activity.optLong("a_sz");
            int len = activity.optInt("a_ln");
            String info = activity.optString("a_info");
            // Looking up the resource id first means a message seen in several fetches shares one
            // stored attachment row, instead of inserting a new row each time.
            long attId = WifiMessage.Att.queryIdByResourceId(resourceId, context);
            // When no row is stored (id 0 or less), the attachment is built from the response
            // fields and inserted, and the new row id is copied onto the object.
            if (attId <= 0) {
                Attachment att =
                        new Attachment(0, mime, resourceId, resourceId, null, size,
                                2, len, info);

                attId = WifiMessage.Att.insertAttachment(att, context);
                att.attachmentId = attId;
                msg.attachment = att;
            } else {
                msg.attachment = AttachmentUtils.getAttachment(attId, context);
            }
        }
        // optDouble yields NaN, not 0, when lat or lon is absent.
        msg.latitude = activity.optDouble("lat");
        msg.longitude = activity.optDouble("lon");
        return msg;
    }

    /**
     * Maps one topic JSON object. topicId, topicName and memberCount are required and throw
     * JSONException when absent. poi, type, fresh and distance default to empty or 0, and status
     * is left at 0.
     */
    private Topic parseTopic(JSONObject jsonTopic) throws JSONException {
        Topic topic = new Topic();
        topic.topicId = jsonTopic.getString("topicId");
        topic.topicName = jsonTopic.getString("topicName");
        topic.poi = jsonTopic.optString("poi");
        topic.memberCount = jsonTopic.getInt("memberCount");
        topic.type = jsonTopic.optInt("type");
        topic.fresh = jsonTopic.optInt("fresh");
        topic.distance = jsonTopic.optInt("distance");
        return topic;
    }

    /**
     * Loads one page of replies to the activity rootActId and sends timestamp and count as the
     * paging values. Returns null when the reply is empty, lacks "S" or is not ok. It also returns
     * null when any entry fails to parse, so one bad reply entry discards the whole page.
     */
    public WallReplies fetchReplies(String rootActId, boolean withAct, long timestamp, int count) {
        WallReplies replies = null;
        String account = XiaoMiAccount.getInstance(context).getUserId();
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uuid", account));
        params.add(new BasicNameValuePair("activity_id", rootActId));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        if (withAct) {
            params.add(new BasicNameValuePair("withroot", "1"));
        }
        String urlString = String.format(NetworkEndpoints.wallReplyUrlV31, account);
        try {
            String respString = HttpRequestHelper.httpGet(Uri.parse(urlString), params, context);
            if (!TextUtils.isEmpty(respString)) {
                JSONObject jsonResp = new JSONObject(respString);
                // "S" is checked with has first, so a reply without it yields null directly
                // instead of going through a JSONException.
                if (jsonResp.has("S")
                        && jsonResp.getString("S").equalsIgnoreCase("ok")) {
                    WallReplies result = new WallReplies();
                    JSONArray jsonReplies = jsonResp.getJSONArray("R");
                    ArrayList<WallUtils$WallReplyData> replyList = new ArrayList<WallUtils$WallReplyData>();
                    for (int i = 0; i < jsonReplies.length(); i++) {
                        JSONObject jsonReply = jsonReplies.getJSONObject(i);
                        // Example: with withAct true and R holding three entries, the first with
                        // a_id, the first entry becomes rootMessage and the replies list has two
                        // items. With withAct false, an a_id entry is read as an ordinary reply.
                        if (withAct && jsonReply.has("a_id")) {
                            WallMessage msg = parseMessage(jsonReply);
                            result.rootMessage = msg;
                        } else {
                            WallUtils$WallReplyData replyData = new WallUtils$WallReplyData();
                            // Every reply field is required; a missing one throws, and the catch
                            // below makes the method return null.
                            replyData.content = jsonReply.getString("m");
                            replyData.replyId = jsonReply.getString("r_id");
                            replyData.account = jsonReply.getString("u_id");
                            replyData.nickname = jsonReply.getString("n");
                            replyData.timestamp = jsonReply.getLong("c_d");
                            replyList.add(replyData);
                        }
                    }

                    result.replies = replyList;
                    replies = result;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }

        return replies;
    }

    /**
     * Loads up to count activities of a topic and sends olderThan as the paging timestamp. With
     * fromTs, the response must hold R.Topic; joined, freshTimestamp and a partial Topic are then
     * filled from it. Without fromTs, topic stays null and joined stays false. Returns null on an
     * empty reply, a non-ok status or any parse error.
     */
    public TopicDetail fetchTopicDetail(String topicId, long olderThan, int count, boolean fromTs) {
        TopicDetail topicDetail = null;
        String userId = XiaoMiAccount.getInstance(context).getUserId();
        String urlString = String.format(NetworkEndpoints.topicActivitiesUrl, topicId);
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uuid", userId));
        params.add(new BasicNameValuePair("topic_id", topicId));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(olderThan)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        if (fromTs) {
            params.add(new BasicNameValuePair("with_topic", "1"));
        }
        try {
            // detail is filled in place but handed out only after everything has parsed, so a
            // failure part way leaves the result null rather than half filled.
            TopicDetail detail = new TopicDetail();
            String respString = HttpRequestHelper.httpGet(Uri.parse(urlString), params, context);
            if (!TextUtils.isEmpty(respString)) {
                JSONObject jsonResp = new JSONObject(respString);
                if ("ok".equalsIgnoreCase(jsonResp.getString("S"))) {
                    JSONObject result = jsonResp.getJSONObject("R");
                    if (fromTs) {
                        JSONObject jsonTopic = result.getJSONObject("Topic");
                        detail.joined = jsonTopic.optBoolean("in");
                        detail.freshTimestamp = jsonTopic.optLong("fresh_ts");
                        Topic topic = new Topic();
                        topic.poi = jsonTopic.getString("poi");
                        topic.topicName = jsonTopic.getString("topicName");
                        // The id comes from the argument, not from the response; memberCount and
                        // the other Topic fields stay 0.
                        topic.topicId = topicId;
                        detail.topic = topic;
                    }
                    JSONArray acts = result.getJSONArray("Rs");
                    // A full page counts as "more may follow": with count 20, 20 activities set
                    // hasMore and 15 activities clear it.
                    detail.hasMore = count == acts.length() ? true : false;
                    ArrayList<WallMessageItem> items = new ArrayList<WallMessageItem>();
                    for (int i = 0; i < acts.length(); i++) {
                        JSONObject act = acts.getJSONObject(i);
                        WallMessageItem item = new WallMessageItem();
                        WallMessage msg = parseMessage(act);
                        item.message = msg;
                        items.add(item);
                    }
                    detail.messages = items;
                    topicDetail = detail;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return topicDetail;
    }

    /**
     * Publishes a wall message to a topic and returns the activity id the server assigns in R.Id.
     * Returns null when the reply is empty or not ok, when the id is empty, or when the request or
     * parsing fails. client_key carries the current time in milliseconds.
     */
    public String postMessage(String topicId, WallMessage message) {
        String actId = null;
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        String account = XiaoMiAccount.getInstance(context).getUserId();
        postParams.add(new BasicNameValuePair("message", message.content));
        postParams.add(new BasicNameValuePair("topic_id", topicId));
        // The attachment is sent as follows: url becomes the mime value and thumbnail the
        // resource. height is sent as the length only when it is positive, and extension as the
        // info only when it is non-empty.
        if (message.attachment != null) {
            postParams.add(new BasicNameValuePair("attachment_mime",
                    message.attachment.url));
            postParams.add(new BasicNameValuePair("attachment_resource",
                    message.attachment.thumbnail));
            postParams.add(new BasicNameValuePair("attachment_size",
                    String.valueOf(message.attachment.size)));
            if (message.attachment.height > 0) {
                postParams.add(new BasicNameValuePair("attachment_len",
                        String.valueOf(message.attachment.height)));
            }
            if (!TextUtils.isEmpty(message.attachment.extension)) {
                postParams.add(new BasicNameValuePair("attachment_info",
                        message.attachment.extension));
            }
        }
        postParams.add(new BasicNameValuePair("client_key", String.valueOf(System
                .currentTimeMillis())));
        postParams.add(new BasicNameValuePair("uuid", account));
        String deviceUuid = XiaoMiAccount.getInstance(context).getDeviceId();
        postParams.add(new BasicNameValuePair("resource", deviceUuid));
        String urlString = String.format(NetworkEndpoints.wallPublishUrl, account);

        try {
            String respString = HttpRequestHelper.httpPost(context, urlString, postParams);
            if (!TextUtils.isEmpty(respString)) {
                JSONObject jsonResp = new JSONObject(respString);
                // A reply without "S" throws JSONException here and ends in the logged null
                // result.
                if (jsonResp.getString("S").equalsIgnoreCase("ok")) {
                    actId = jsonResp.getJSONObject("R").getString("Id");
                    if (!TextUtils.isEmpty(actId)) {
                        return actId;
                    }
                }
            }
        } catch (IOException e) {
            MyLog.error("error while posting wall", e);
        } catch (JSONException e) {
            MyLog.error("error to parse the JSON string", e);
        }
        return null;
    }

    public String getAddress(String city, String address, double lat, double lon) {
        return "";
    }

    /**
     * Fetches one page of the user's topics from userTopicsUrl, starting at offset from and
     * holding up to count items. Returns a new list, which is empty when R is empty, or null on an
     * empty reply, a non-ok status or an error.
     */
    public ArrayList<Topic> fetchTopics(int from, int count) {
        String urlStr =
                String.format(NetworkEndpoints.userTopicsUrl, XiaoMiAccount.getInstance(context)
                        .getUserId());
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUserId()));
        nvps.add(new BasicNameValuePair("offset", String.valueOf(from)));
        nvps.add(new BasicNameValuePair("count", String.valueOf(count)));
        try {
            String respStr = HttpRequestHelper.httpGet(Uri.parse(urlStr), nvps, context);

            if (!TextUtils.isEmpty(respStr)) {
                // This local list shadows the topics field, so the list returned by getTopics is
                // not changed by this call.
                ArrayList<Topic> topics = new ArrayList<Topic>();
                JSONObject respJson = new JSONObject(respStr);
                if ("ok".equalsIgnoreCase(respJson.getString("S"))) {
                    JSONArray jsonTopics = respJson.getJSONArray("R");
                    for (int i = 0, topicsLength = jsonTopics.length(); i < topicsLength; i++) {
                        JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                        Topic topic = parseTopic(jsonTopic);
                        topics.add(topic);
                    }

                    return topics;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    /**
     * Location-based variant of the page fetch. Latitude and longitude are sent only when location
     * is non-null. addInfo from buildLocationInfo is always sent, and it is an empty string if
     * that JSON could not be built. Result and failure rules match the other overload, and the
     * nearbyTopics field is left untouched.
     */
    public ArrayList<Topic> fetchTopics(int from, int count, LocationInfo location) {
        String urlStr =
                String.format(NetworkEndpoints.lbsTopicsUrl, XiaoMiAccount.getInstance(context)
                        .getUserId());
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUserId()));
        nvps.add(new BasicNameValuePair("offset", String.valueOf(from)));
        nvps.add(new BasicNameValuePair("count", String.valueOf(count)));
        if (location != null) {
            nvps.add(new BasicNameValuePair("longitude", String.valueOf(location.longitude)));
            nvps.add(new BasicNameValuePair("latitude", String.valueOf(location.latitude)));
        }
        nvps.add(new BasicNameValuePair("addInfo", buildLocationInfo()));
        try {
            String respStr = HttpRequestHelper.httpGet(Uri.parse(urlStr), nvps, context);

            if (!TextUtils.isEmpty(respStr)) {
                ArrayList<Topic> topics = new ArrayList<Topic>();
                JSONObject respJson = new JSONObject(respStr);
                if ("ok".equalsIgnoreCase(respJson.getString("S"))) {
                    JSONArray jsonTopics = respJson.getJSONArray("R");
                    for (int i = 0, topicsLength = jsonTopics.length(); i < topicsLength; i++) {
                        JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                        Topic topic = parseTopic(jsonTopic);
                        topics.add(topic);
                    }

                    return topics;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    /**
     * Fetches the top topics from lbsTopTopicsUrl without paging parameters. The position is
     * optional, the country code is always sent, and city is added only when it is non-empty.
     * Returns the parsed list, or null on failure.
     */
    public ArrayList<Topic> fetchCityTopics(LocationInfo location, String city) {
        String urlStr =
                String.format(NetworkEndpoints.lbsTopTopicsUrl, XiaoMiAccount.getInstance(context)
                        .getUserId());
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUserId()));
        if (location != null) {
            nvps.add(new BasicNameValuePair("longitude", String.valueOf(location.longitude)));
            nvps.add(new BasicNameValuePair("latitude", String.valueOf(location.latitude)));
        }
        nvps.add(new BasicNameValuePair("nation", CommonUtils.getCountryCode(context)));
        if (!TextUtils.isEmpty(city)) {
            nvps.add(new BasicNameValuePair("city", city));
        }
        try {
            String respStr = HttpRequestHelper.httpGet(Uri.parse(urlStr), nvps, context);

            if (!TextUtils.isEmpty(respStr)) {
                ArrayList<Topic> topics = new ArrayList<Topic>();
                JSONObject respJson = new JSONObject(respStr);
                if ("ok".equalsIgnoreCase(respJson.getString("S"))) {
                    JSONArray jsonTopics = respJson.getJSONArray("R");
                    for (int i = 0, topicsLength = jsonTopics.length(); i < topicsLength; i++) {
                        JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                        Topic topic = parseTopic(jsonTopic);
                        topics.add(topic);
                    }
                    return topics;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    /**
     * Replaces the message of the first stored item whose activityId matches; nothing happens if
     * no item matches.
     */
    public void updateMessage(WallMessage updated) {
        for (WallMessageItem message : messages) {
            if (message.message.activityId.equals(updated.activityId)) {
                message.message = updated;
                break;
            }
        }
    }

    /**
     * contains uses Topic.equals, so a topic whose id is already present is not added again, and
     * the instance already stored is kept.
     */
    public void addTopic(Topic topic) {
        if (!favoriteTopics.contains(topic)) {
            favoriteTopics.add(topic);
        }
    }

    /**
     * Removes the first favorite with this id. The break right after remove matters, because
     * continuing the for-each loop over a list that was just changed could throw
     * ConcurrentModificationException.
     */
    public void removeTopic(String topicId) {
        for (Topic topic : favoriteTopics) {
            if (topic.topicId.equals(topicId)) {
                favoriteTopics.remove(topic);
                break;
            }
        }
    }

    /**
     * Adds incre, which may be negative, to memberCount of the first topic with this id in
     * nearbyTopics and in topics. favoriteTopics is not touched, and the change is local only.
     */
    public void updateMemberCount(String topicId, int incre) {
        for (Topic topic : nearbyTopics) {
            if (topic.topicId.equals(topicId)) {
                topic.memberCount += incre;
                break;
            }
        }
        for (Topic topic : topics) {
            if (topic.topicId.equals(topicId)) {
                topic.memberCount += incre;
                break;
            }
        }
    }

    /**
     * Delegates to WallUtils.postReply with an empty string as the third argument, and reports
     * success as a non-null result.
     */
    public boolean submitTopic(String topicId, String content) {
        return WallUtils.postReply(topicId, content, "", context) != null;
    }

    /**
     * Follows or unfollows a topic by choosing between the follow and follow-delete URLs, both
     * formatted with topicId. Returns true only for an ok status. favoriteTopics is not updated
     * here; addTopic and removeTopic do that separately.
     */
    public boolean setTopicFavorite(String topicId, boolean isFavorite) {
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        String account = XiaoMiAccount.getInstance(context).getUserId();
        postParams.add(new BasicNameValuePair("topic_id", topicId));
        postParams.add(new BasicNameValuePair("uuid", account));
        String urlString = null;
        if (isFavorite) {
            urlString = String.format(NetworkEndpoints.topicFollowUrl, topicId);
        } else {
            urlString = String.format(NetworkEndpoints.topicFollowDeleteUrl, topicId);
        }

        try {
            String respString = HttpRequestHelper.httpPost(context, urlString, postParams);
            if (!TextUtils.isEmpty(respString)) {
                JSONObject jsonResp = new JSONObject(respString);
                if ("ok".equalsIgnoreCase(jsonResp.getString("S"))) {
                    return true;
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return false;
    }

    /**
     * This and the other getters return the live lists, which are shared with this instance.
     */
    public ArrayList<Topic> getTopics() {
        return topics;
    }

    /**
     * Uses the same remove-then-break pattern as removeTopic, matching on activityId.
     */
    public void removeMessage(String messageId) {
        for (WallMessageItem message : messages) {
            if (message.message.activityId.equals(messageId)) {
                messages.remove(message);
                break;
            }
        }
    }

    public ArrayList<Topic> getNearbyTopics() {
        return nearbyTopics;
    }

    /**
     * Posts activity_id and uuid to the URL from wallActivityDeleteUrl, formatted with the user
     * id. Returns true only when the server answers ok; I/O or JSON errors give false.
     */
    public boolean signUpActivity(String actId) {
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        String account = XiaoMiAccount.getInstance(context).getUserId();

        postParams.add(new BasicNameValuePair("activity_id", actId));
        postParams.add(new BasicNameValuePair("uuid", account));
        String urlString = String.format(NetworkEndpoints.wallActivityDeleteUrl, account);
        try {
            String respString = HttpRequestHelper.httpPost(context, urlString, postParams);
            if (!TextUtils.isEmpty(respString)) {
                JSONObject jsonResp = new JSONObject(respString);
                if ("ok".equalsIgnoreCase(jsonResp.getString("S"))) {
                    return true;
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return false;
    }

    public ArrayList<Topic> getFavoriteTopics() {
        return favoriteTopics;
    }

    public boolean isTopicJoined(String uuid) {
        return false;
    }

    public ArrayList<WallMessageItem> getMessages() {
        return messages;
    }

    public void clearMessages() {
        messages.clear();
    }

    /**
     * Empties the three topic lists; messages are kept and are cleared only by clearMessages.
     */
    public void clearAll() {
        nearbyTopics.clear();
        favoriteTopics.clear();
        topics.clear();
    }

    public void clearTopics() {
        topics.clear();
    }

    public void clearNearbyTopics() {
        nearbyTopics.clear();
    }

    public void clearFavoriteTopics() {
        favoriteTopics.clear();
    }

    /**
     * Describes the radio surroundings as a JSON array string of {type, value} objects. Type 2 is
     * a GSM cell and type 3 a CDMA base station; these are followed by type 1 entries holding
     * Wi-Fi access point BSSIDs, strongest signal first. Returns an empty string if building the
     * JSON fails; other exceptions are not caught here.
     */
    public String buildLocationInfo() {
        String info = "";
        try {
            TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            JSONArray array = new JSONArray();
            StringBuilder builder = new StringBuilder();
            // The operator code, when known, prefixes the cell value. A GSM entry therefore reads
            // operator:lac:cid; for example, operator X, lac 100 and cid 200 give X:100:200.
            if (!TextUtils.isEmpty(telManager.getNetworkOperator())) {
                builder.append(telManager.getNetworkOperator()).append(":");
            }
            CellLocation location = telManager.getCellLocation();
            int type = -1;
            if (location != null) {
                if (location instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
                    int cellId = gsmCellLocation.getCid();
                    int lac = gsmCellLocation.getLac();
                    // A cell id or LAC outside 0 to 65535, including the -1 that GsmCellLocation
                    // reports when it is unknown, leaves type at -1.
                    if (cellId < 0 || cellId > 65535 || lac < 0 || lac > 65535) {
                        type = -1;
                    } else {
                        builder.append(lac).append(":").append(cellId);
                        type = 2;
                    }
                } else if (location instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                    int stationId = cdmaLocation.getBaseStationId();
                    int lat = cdmaLocation.getBaseStationLatitude();
                    int lon = cdmaLocation.getBaseStationLongitude();
                    // Only the station id is checked; the base station latitude and longitude are
                    // appended as the raw integers that CdmaCellLocation returns.
                    if (stationId >= 0) {
                        builder.append(stationId).append(":").append(lat).append(":").append(lon);
                        type = 3;
                    }
                }
                // type stays -1 for invalid GSM values, a negative CDMA station id or any other
                // CellLocation subtype, and then no cell entry is written.
                if (type > 0) {
                    JSONObject jo = new JSONObject();
                    jo.put("type", type);
                    jo.put("value", builder.toString());
                    array.put(jo);
                }

            }
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                // Sorts the returned list in place, highest level first, so the cap below keeps
                // the strongest access points.
                Collections.sort(results, new ScanLevelComparator());
                int counter = 0;
                for (ScanResult result : results) {
                    JSONObject jo = new JSONObject();
                    jo.put("type", 1);
                    jo.put("value", result.BSSID);
                    array.put(jo);
                    counter++;
                    // The cap is tested after each add. With 15 scan results, the 11th add brings
                    // counter to 11, which exceeds 10, so the loop stops with 11 Wi-Fi entries
                    // written.
                    if (counter > MAX_WIFI_RESULTS) {
                        break;
                    }
                }
            }
            // info is assigned only after the whole array is built, so a JSONException at any
            // point returns the empty string rather than a partial array.
            info = array.toString();
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return info;
    }
}
