/*
 * Static helpers that post phone and email binding requests for a user. Each one builds form
 * pairs, formats the endpoint with the user id, posts it, and returns the raw server reply, or
 * null when the post throws IOException. No method parses the reply. Methods that take uuid, sid
 * and token sign the request with that session through postWithAuth. The others read the user id
 * from XiaoMiJID and post to the default or API hosts without credentials.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserBindHelper {

    /**
     * Same codes as BindInfo.TYPE_PHONE and TYPE_EMAIL, which classify the pairs of a parsed
     * binding list.
     */
    public final static String TYPE_PHONE = "PH";
    public final static String TYPE_EMAIL = "EM";

    /**
     * Attach a phone to current account.
     */
    public static String sendPhoneTicket(
            Context context, String uuid, String sid, String token, String phone) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        // sentTicket is always "true" here, unlike requestPhoneTicket, where the caller chooses
        // it.
        nameValuePairs.add(new BasicNameValuePair("sentTicket", String.valueOf(true)));

        String url = String.format(NetworkEndpoints.phonePutUrl, uuid);
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithAuth(context, sid, token, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

    /**
     * Verify a phone for current account.
     */
    public static String verifyPhone(String ticket, Context context) {
        // The user id comes from the XiaoMiJID instance for this context and goes into both the
        // body and the URL, so that instance must already hold the signed-in user.
        XiaoMiJID jid= XiaoMiJID.getInstance(context);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // The ticket is sent under the "phone" key, to the same phone endpoint the ticket requests
        // use.
        nameValuePairs.add(new BasicNameValuePair("phone", ticket));
        nameValuePairs.add(new BasicNameValuePair("uuid", jid.getUserId()));

        String url = String.format(NetworkEndpoints.phonePutUrl, jid.getUserId());
        String ret = null;
        try {
            // Posted to the default hosts without sid and token, unlike sendPhoneTicket.
            ret = HttpRequestHelper.postWithDefaultHosts(context, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

    public static String requestPhoneTicket(String phone, Context context, boolean getBindedInfo) {
        XiaoMiJID jid= XiaoMiJID.getInstance(context);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("uuid", jid.getUserId()));
        // The boolean is sent as the text "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("sentTicket", String.valueOf(getBindedInfo)));

        String url = String.format(NetworkEndpoints.phonePutUrl, jid.getUserId());
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithApiHosts(context, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

    public static String addBinding(String externalId, String type, Context context) {
        XiaoMiJID jid= XiaoMiJID.getInstance(context);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("externalId", externalId));
        nameValuePairs.add(new BasicNameValuePair("uuid", jid.getUserId()));
        // type is upper-cased, so "ph" and "PH" are sent alike; a null type throws
        // NullPointerException.
        nameValuePairs.add(new BasicNameValuePair("type", type.toUpperCase()));
        String url = String.format(NetworkEndpoints.deleteExternalIdUrl, jid.getUserId());
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithApiHosts(context, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }
        return ret;
    }

    public static String sendEmailTicket(
            Context context, String uuid, String sid, String token, String email) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Only the address and uuid are sent; email requests carry no sentTicket flag.
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));

        String url = String.format(NetworkEndpoints.emailPutUrl, uuid);
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithAuth(context, sid, token, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

    public static String verifyEmail(String ticket, Context context) {
        XiaoMiJID jid= XiaoMiJID.getInstance(context);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // As in verifyPhone, the ticket goes under the address key, but this request is posted to
        // the API hosts.
        nameValuePairs.add(new BasicNameValuePair("email", ticket));
        nameValuePairs.add(new BasicNameValuePair("uuid", jid.getUserId()));

        String url = String.format(NetworkEndpoints.emailPutUrl, jid.getUserId());
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithApiHosts(context, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

}
