/*
 * Downloads the list of recommended users and groups for the signed-in account.
 * requestMayKnowUsers sends a GET with the user id, paging values, a referrer, coordinates and
 * cell-tower location text from WallManager, and returns the raw body. downloadMayKnowUsers2 sends
 * that request and, for a non-empty body, hands the text to parseMayKnowUsers. That method turns
 * the "R" array into RecommendedMayKnowUserEntry objects, reading different JSON keys for users
 * and groups.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MayKnowUsersLoader {
    public static final String ALL_FILTER = "all";

    /**
     * Field names of each object in the "R" array. Users and groups carry their display name and
     * id under different keys.
     */
    private static final String TYPE_KEY = "type";
    private static final String NAME_KEY = "name";
    private static final String UUID_KEY = "uuid";
    private static final String ID_KEY = "id";
    private static final String NICKNAME_KEY = "nickname";
    private static final String ICON_KEY = "icon";
    private static final String VER_KEY = "ver";
    private static final String SEX_KEY = "sex";
    private static final String ORG_KEY = "org";
    private static final String MSG_KEY = "msg";
    private static final String REF_KEY = "ref";
    private static final String VIP_KEY = "vip";
    private static final String CREATOR_NAME_KEY = "creator_name";

    private static String requestMayKnowUsers(
            Context context,
            String uuid,
            int offset,
            int count,
            String refer,
            double latitude,
            double longitude) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);

        // add param to params
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        params.add(new BasicNameValuePair("refer", refer));
        // The coordinates are sent as String.valueOf(double), so 39.9 becomes "39.9".
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("towersAddress", WallManager.getInstance().buildLocationInfo()));

        String url = String.format(NetworkEndpoints.relationMayKnowsUrl, uuid);
        String body = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);

        // A null body is only logged and then returned. The caller turns null or empty text into a
        // null list.
        if (body == null) {
            MyLog.warn("#RecommendedMayKnowUsersDownloader doHttpGetForMayKnowUsers()# 下载推荐的好友列表返回null");
        }
        return body;
    }

    /**
     * 下载推荐的可能认识的人的列表。
     * @param offset         偏移量
     * @param count          数量
     * @param refer          来源
     * @param latitude       纬度
     * @param longitude      经度
     * @return 推荐的可能认识的人的列表，请求没有结果时返回null
     * @throws JSONException
     */
    public static LinkedList<RecommendedMayKnowUserEntry> downloadMayKnowUsers2(
            Context context,
            int offset,
            int count,
            String refer,
            double latitude,
            double longitude) throws IOException, JSONException {
        // request maybe know user
        String myUserId = XiaoMiAccount.getInstance(context).getUserId();
        String result = requestMayKnowUsers(context, myUserId, offset, count, refer, latitude, longitude);

        MyLog.info("#RecommendedMayKnowUsersDownloader downloadMayKnowUsers()# "
                + "Get infos of recommended friend. Parameters: count=" + count
                + " latitude=" + latitude + " longitude=" + longitude + "  Result: " + result);

        // A null or empty body returns null without parsing. Malformed text makes
        // parseMayKnowUsers throw JSONException.
        return TextUtils.isEmpty(result) ? null : parseMayKnowUsers(context, result);
    }

    /**
     * 解析服务器返回的 "R" 数组, 每一项是一个推荐的用户或群组
     *
     * @throws JSONException
     */
    private static LinkedList<RecommendedMayKnowUserEntry> parseMayKnowUsers(Context context, String content) throws JSONException {
        // infos stays null when "R" is absent, which separates a missing array from an empty one,
        // since an empty array yields an empty list.
        LinkedList<RecommendedMayKnowUserEntry> infos = null;
        try {
            // An unparsable body throws JSONException from here, and it propagates to the caller.
            JSONArray jsonArray = new JSONObject(content).optJSONArray("R");
            if (null == jsonArray) {
                MyLog.warn("#RecommendedMayKnowUsersDownloader parseMayKnowUserResult()# 下载推荐的好友列表没有返回R");
            } else {
                MyLog.info(String.format(
                        "#RecommendedMayKnowUsersDownloader parseMayKnowUserResult()# 获得%d个推荐的可能认识的好友",
                        jsonArray.length()));
                infos = new LinkedList<RecommendedMayKnowUserEntry>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws JSONException and ends the whole parse, not only
                    // that entry.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RecommendedMayKnowUserEntry info = new RecommendedMayKnowUserEntry();

                    String type = jsonObject.optString(TYPE_KEY);
                    // Entries without a type are dropped. An array of three where one entry has no
                    // type yields a list of two.
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }
                    info.setExtraInfo(type);
                    // The type match ignores case, so "USER" also matches. A missing ver reads as
                    // 0 and a missing vip as 1, while a missing string reads as "".
                    if("user".equalsIgnoreCase(type)) {
                        info.nickName = jsonObject.optString(NICKNAME_KEY);
                        info.uuid = jsonObject.optString(UUID_KEY);
                        info.verifiedType = jsonObject.optInt(VER_KEY, 0);
                        info.sex = jsonObject.optString(SEX_KEY);
                        info.ref = jsonObject.optString(REF_KEY);
                        info.org = jsonObject.optString(ORG_KEY);
                        info.vip = jsonObject.optInt(VIP_KEY, 1);
                    } else if("group".equalsIgnoreCase(type)) {
                        info.nickName = jsonObject.optString(NAME_KEY);
                        info.uuid = jsonObject.optString(ID_KEY);
                        info.org = jsonObject.optString(CREATOR_NAME_KEY);
                    }

                    info.msg = jsonObject.optString(MSG_KEY);
                    info.iconUrl = jsonObject.optString(ICON_KEY);

                    infos.add(info);
                }
            }
        } catch (NumberFormatException e) {
            MyLog.error("#RecommendedMayKnowUsersDownloader parseMayKnowUserResult()# 下载联系人返回不正确的JSON格式 : ", e);
            throw new JSONException(e.getMessage());
        }
        return infos;
    }
}
