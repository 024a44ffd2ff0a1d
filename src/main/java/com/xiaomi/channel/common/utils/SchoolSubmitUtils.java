/*
 * Posts a school entry for a user to the server and maps the outcome to a ReturnCode. The request
 * carries uuid, content, type and level form fields and goes through HttpRequestHelper. A reply
 * whose JSON field "S" equals "OK", in any letter case, counts as success. An empty reply or an
 * IOException is a network error. Any other reply, or unparsable JSON, is another error.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSubmitUtils {

    private static final int BUDDY_TYPE_SCHOOL = 0;

    public static ReturnCode submitSchool(Context context, String uuid, String id, String postId) {
        // Starts as a network error, so any path that sets no other code reports the network as
        // the cause.
        ReturnCode rc = ReturnCode.E_NETWORK_ERROR;
        // uuid is formatted into the endpoint url and is also sent as a form field.
        String url = String.format(NetworkEndpoints.applicationUrl, uuid);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("content", id));
        nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(BUDDY_TYPE_SCHOOL)));
        nameValuePairs.add(new BasicNameValuePair("level", postId));
        String responseStr = "";
        try {
            responseStr = HttpRequestHelper.postWithApiHosts(context, url, nameValuePairs);
            // An empty or null body is treated like a failed connection, not like a server
            // refusal.
            if (TextUtils.isEmpty(responseStr)) {
                rc = ReturnCode.E_NETWORK_ERROR;
            } else {
                JSONObject result = new JSONObject(responseStr);
                // getString throws JSONException when "S" is missing, which lands in the catch
                // below as E_OTHER_ERROR. For example, {"S":"ok"} gives E_GOOD and {"S":"ERR"}
                // gives E_OTHER_ERROR.
                if (result.getString("S").equalsIgnoreCase("OK")) {
                    rc = ReturnCode.E_GOOD;
                } else {
                    rc = ReturnCode.E_OTHER_ERROR;
                    MyLog.d("submitSchool failed: " + responseStr);
                }
            }
        } catch (IOException e) {
            rc = ReturnCode.E_NETWORK_ERROR;
            MyLog.logException("submitSchool failed: " + responseStr, e);
        } catch (JSONException e) {
            rc = ReturnCode.E_OTHER_ERROR;
            MyLog.logException("submitSchool failed: " + responseStr, e);
        }
        return rc;
    }

    public enum ReturnCode {
        E_GOOD, E_NETWORK_ERROR, E_OTHER_ERROR
    }
}
