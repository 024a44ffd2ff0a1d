/*
 * Client calls for the smiley store. Each request method builds a URL from an endpoint template
 * and the current user id, sends a GET with uuid plus call-specific parameters, and parses the
 * JSON reply. A null response, a non-zero code or malformed JSON all surface as SmileyException,
 * while IOException from the request propagates unchanged. parseGroupDetail turns group-detail
 * JSON text into the group item and fills a caller-supplied list with its packs.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.smiley.model.SmileyException;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.smiley.model.SmileyPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmileyRequests {

    /**
     * 搜索一个跟关键字匹配的表情包。
     */
    public static SmileyPack searchFace(Context context, String key) throws IOException, SmileyException {
        String uid = XiaoMiJID.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.faceUrl, uid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uid));
        params.add(new BasicNameValuePair("facename", key));
        String result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        // A missing response is reported as SmileyException, not as an empty result.
        if (result == null) {
            throw new SmileyException("result is null");
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                // optInt yields 0 when code is absent or not numeric, so a reply without a code
                // field is handled as success and must then contain a data object.
                int code = jObj.optInt("code");
                if (code == 0) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    return new SmileyPack(dataObj);
                } else {
                    // Carries the whole reply text together with the server's code.
                    throw new SmileyException("result:" + result, code);
                }
            } catch (JSONException e) {
                // Missing keys or unparsable text from the JSON calls end up here as
                // SmileyException carrying the parser's message.
                throw new SmileyException(e.getMessage());
            }
        }
    }

    /**
     * 获取表情组列表。
     */
    public static List<SmileyItem> fetchGroupList(Context context, int lastOrder) throws IOException, SmileyException {
        String uid = XiaoMiJID.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.faceListUrl, uid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uid));
        params.add(new BasicNameValuePair("type", "1"));
        // Sends lastOrder as lastorder with a fixed limit of 10 items per request.
        params.add(new BasicNameValuePair("lastorder", String.valueOf(lastOrder)));
        params.add(new BasicNameValuePair("limit", "10"));
        List<SmileyItem> result = new ArrayList<SmileyItem>();
        String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        if (response == null) {
            throw new SmileyException("result is null");
        } else {
            try {
                JSONObject jObj = new JSONObject(response);
                int code = jObj.optInt("code");
                if (code == 0) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    // Each element of data.list becomes one SmileyItem in reply order; an empty
                    // list returns an empty result rather than throwing.
                    JSONArray nodeArray = dataObj.getJSONArray("list");
                    int count = nodeArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject node = (JSONObject) nodeArray.getJSONObject(i);
                        result.add(new SmileyItem(node));
                    }
                    return result;
                } else {
                    throw new SmileyException("result:" + response, code);
                }
            } catch (JSONException e) {
                throw new SmileyException(e.getMessage());
            }
        }
    }

    /**
     * 获取一个表情组的详细信息
     */
    public static Pair<SmileyItem, List<SmileyPack>> fetchGroupDetail(Context context, final int id) throws IOException, SmileyException {
        String uid = XiaoMiJID.getInstance(context).getUserId();
        // The id fills the template together with the user id and is also sent as pid.
        String url = String.format(NetworkEndpoints.facePackageUrl, uid, String.valueOf(id));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uid));
        params.add(new BasicNameValuePair("pid", String.valueOf(id)));
        List<SmileyPack> result = new ArrayList<SmileyPack>();
        String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        if (response == null) {
            throw new SmileyException("result is null");
        } else {
            try {
                JSONObject jObj = new JSONObject(response);
                int code = jObj.optInt("code");
                if (code == 0) {
                    // Serialises the parsed object back to text and parses it in parseGroupDetail,
                    // which fills result with the packs and returns the group info.
                    SmileyItem info = parseGroupDetail(result, jObj.toString());
                    // Stores the whole reply text as the item's local path, the same text
                    // parseGroupDetail was given.
                    info.setLocalPath(jObj.toString());
                    return new Pair<SmileyItem, List<SmileyPack>>(info, result);
                } else {
                    throw new SmileyException("result:" + response, code);
                }
            } catch (JSONException e) {
                throw new SmileyException(e.getMessage());
            }
        }
    }

    /**
     * Expects the layout {data:{info:{...}, list:[...]}}. info becomes the returned SmileyItem,
     * whose local path is set to the raw detail text. Every list element is appended to smileys,
     * so the caller must pass a mutable list. A missing info throws JSONException before anything
     * is added. A bad list element throws midway and leaves smileys partly filled.
     */
    public static SmileyItem parseGroupDetail(List<SmileyPack> smileys, String detail) throws JSONException {
        JSONObject jObj = new JSONObject(detail);

        JSONObject dataObj = jObj.getJSONObject("data");
        JSONObject groupObj = dataObj.getJSONObject("info");
        SmileyItem item = new SmileyItem(groupObj);
        item.setLocalPath(detail);

        JSONArray smileyArray = dataObj.getJSONArray("list");
        int smileyCount = smileyArray.length();
        for (int i = 0; i < smileyCount; i++) {
            JSONObject smileyObj = smileyArray.getJSONObject(i);
            smileys.add(new SmileyPack(smileyObj));
        }
        return item;
    }

}
