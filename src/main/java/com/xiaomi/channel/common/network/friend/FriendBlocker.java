/*
 * Blocks a friend for the given user with one synchronous GET request and reports whether the
 * block is in place. On an ok status it also marks the buddy locally through the relationship
 * callbacks; an already-blocked reply counts as success without that local update.
 */
package com.xiaomi.channel.common.network.friend;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendBlocker {

    /**
     * May return null; callers check before use.
     */
    protected static RelationshipCallbacks getCallbacks() {
        return RelationshipCallbacks.getInstance();
    }
    
    public static boolean blockFriend(Context context, String friendId, String uuid) {
        // The raw friendId goes to the server, while its JID form is passed to the local buddy
        // flag update.
        String xiaomiJid = JIDUtils.toXiaomiJid(friendId);
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("uuid", uuid));
        httpParams.add(new BasicNameValuePair("friendId", friendId));
        // Only uuid is formatted into the URL; the friend id travels as a query parameter.
        String urlString = String.format(NetworkEndpoints.friendBlockUrl, uuid);
        try {
            String jsonString = HttpRequestHelper.getWithParamsAndContext(Uri.parse(urlString),
                    httpParams, context);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if ("ok".equalsIgnoreCase(jsonObject.optString("S"))) {
                    if (getCallbacks() != null) {
                        getCallbacks().setBuddyFlag(xiaomiJid, true, context);
                    }
                    return true;
                } else {
                    String ret = jsonObject.optString("R");
                    // E_AlreadyBeBlocked returns true so repeating a block is not reported as a
                    // failure.
                    if ("E_AlreadyBeBlocked".equalsIgnoreCase(ret)) {
                        return true;
                    }
                    // Any other R code is logged and reported as false.
                    MyLog.d(ret);
                    return false;
                }
            }
            return false;
        } catch (MalformedURLException ex) {
            MyLog.logException(ex);
        } catch (IOException ex) {
            MyLog.logException(ex);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        // Only reached after a caught exception, so network and parse failures report false.
        return false;
    }
}
