/*
 * Wraps the account and contact web calls: contact counts, session login, email and message
 * invitations, contact matching by mailbox domain, and profile flags. Four of the network calls
 * build a flat key/value string array and pass it to postRequest, which sends it, parses the body
 * as JSON and runs checkResponse, so only replies whose S field is Ok come back, with the payload
 * in the R array. getContactCounts and fetchUserProfile call HttpRequestHelper directly and skip
 * that status check. Most requests take the user id from getJid, so an account must exist first.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_VERIFY = 1;
    /**
     * Supported mail domains with their numeric ids, kept as string pairs and parsed into
     * sEmailDomainIds by the static block; a domain not listed here makes getEmailDomainId throw.
     */
    private static final String EMAIL_DOMAIN_IDS_CONTENT[][] = {
            {"gmail.com", "1"},
            {"hotmail.com", "2"},
            {"189.cn", "4"},
            {"163.com", "5"},
            {"139.com", "6"},
            {"126.com", "7"},
            {"sina.com", "8"},
            {"sohu.com", "9"},
            {"tom.com", "10"},
            {"yahoo.com.cn", "11"},
            {"yeah.net", "12"}
    };
    /**
     * Short field names in server replies: S holds the status, C the error text, R the result
     * array, and nm and em a matched contact's name and email.
     */
    private static final String JSON_EMAIL = "em";
    private static final String JSON_ERROR_MSG = "C";
    private static final String JSON_NAME = "nm";
    private static final String JSON_RESULT = "R";
    private static final String JSON_STATUS = "S";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EMAILS = "emails";
    private static final String KEY_FROM = "from";
    private static final String KEY_NAME = "name";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_SESSION_KEY = "sessionkey";
    private static final String KEY_SESSION_SECRET = "sessionsecret";
    private static final String KEY_TO_IDS = "toIds";
    private static final String KEY_TYPE = "type";
    private static final String KEY_UID = "uid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_UUID = "uuid";
    private static final String STATUS_OK = "Ok";
    private static final HashMap<String, Integer> sEmailDomainIds = new HashMap();

    static {
        for (int i = 0; i < EMAIL_DOMAIN_IDS_CONTENT.length; i++) {
            // parseInt runs for each row at class load, so a non-numeric id here would fail class
            // initialisation.
            sEmailDomainIds.put(EMAIL_DOMAIN_IDS_CONTENT[i][0], Integer.parseInt(EMAIL_DOMAIN_IDS_CONTENT[i][1]));
        }
    }


    /**
     * Looks up the text after the last '@', matched exactly and case-sensitively: "163.com" gives
     * 5, while an unlisted or differently cased domain throws IllegalArgumentException. With no
     * '@', lastIndexOf returns -1, so the whole string becomes the key.
     */
    public static int getEmailDomainId(String email) {
        Integer domainId = (Integer) sEmailDomainIds.get(email.substring(email.lastIndexOf('@') + 1));
        if (domainId == null)
            throw new IllegalArgumentException("unsupported email: " + email);

        return domainId.intValue();
    }

    /**
     * Returns the total and exist counts from the first element of R. Returns null for an empty
     * body, an empty R or an IOException, which is only logged. Invalid JSON or a missing field
     * becomes NetworkException.
     */
    public static Pair<Integer, Integer> getContactCounts(Context context, String sessionKey) {
        try {
            if (TextUtils.isEmpty(sessionKey))
                throw new IllegalArgumentException();

            ArrayList params = new ArrayList();
            Pair returnCounts = null;
            params.add(new BasicNameValuePair("email", "0"));
            params.add(new BasicNameValuePair("pwd", "0"));
            params.add(new BasicNameValuePair("type", String.valueOf(ApiRequestTypes.TYPE_QUERY)));
            params.add(new BasicNameValuePair("uuid", XiaoMiAccount.getJid(context).getUserId()));
            params.add(new BasicNameValuePair("sessionkey", sessionKey));
            HashMap defaultHost = new HashMap();
            defaultHost.put("us1.api.chat.example", 0);
            try {
                String response = HttpRequestHelper.getWithDomainFallback(NetworkEndpoints.contactsUriUs1, params,
                        context, defaultHost);
                if (!TextUtils.isEmpty(response)) {
                    JSONArray array = new JSONObject(response).getJSONArray(JSON_RESULT);
                    if (array.length() > 0) {
                        JSONObject countsJson = array.getJSONObject(0);
                        Integer totalCount = countsJson.getInt("total");
                        Integer useCount = countsJson.getInt("exist");
                        returnCounts = new Pair(totalCount, useCount);
                    }
                }
            } catch (JSONException e) {
                throw new NetworkException("服务器返回出错");
            } catch (IOException e) {
                MyLog.error(e);
            }
            return returnCounts;
        } catch (Throwable t) {
            // sneakyThrow rethrows the same object, including the IllegalArgumentException above
            // and NetworkException, so callers see it unwrapped even though no throws clause names
            // it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the same (total, exist) pair as getContactCounts but goes through postRequest with
     * the session secret, so a non-Ok status throws NetworkException first. Returns null when R is
     * empty.
     */
    public static Pair<Integer, Integer> loginWithSession(Context context, String sessionName, String sessionSecret) throws NetworkException {
        if ((TextUtils.isEmpty(sessionName)) || (TextUtils.isEmpty(sessionName)))
            throw new IllegalArgumentException();

        String arrValue[] = {"email", "0",
                "pwd", "0",
                "type", String.valueOf(13),
                "uuid", XiaoMiAccount.getJid(context).getUserId(),
                "sessionkey", sessionName,
                "sessionsecret", sessionSecret};
        JSONObject jsonObject = postRequest(NetworkEndpoints.contactsUri, arrValue, false, context);
        JSONArray array = null;
        Pair counts = null;
        try {
            array = jsonObject.getJSONArray(JSON_RESULT);
            if (array.length() > 0) {
                JSONObject countsJson = array.getJSONObject(0);
                Integer totalCount = countsJson.getInt("total");
                Integer useCount = countsJson.getInt("exist");
                counts = new Pair(totalCount, useCount);
            }
        } catch (JSONException e) {
            MyLog.warn(String.format("请求返回的格式不是标准的JSON: %s", new Object[]{jsonObject.toString()}));
            throw new NetworkException("服务器返回出错");
        }
        return counts;
    }

    /**
     * Turns the flat array into name/value pairs and sends them with postWithApiHosts when post is
     * true, or with getWithParamsAndContext otherwise. A null body, invalid JSON, a rejected
     * status or an IOException each end in NetworkException.
     */
    private static JSONObject postRequest(Uri uri, String[] params, boolean post, Context context) {
        try {
            int i = params.length / 2;
            ArrayList arrayList = new ArrayList(i);
            // Stops before the last index, so a trailing key without a value is dropped: 6
            // elements give 3 pairs, and 7 still give 3.
            for (int j = 0; j < -1 + params.length; j += 2)
                arrayList.add(new BasicNameValuePair(params[j], params[(j + 1)]));

            JSONObject result = null;
            try {
                String str = null;
                if (post)
                    str = HttpRequestHelper.postWithApiHosts(context, uri.toString(), arrayList);
                else
                    str = HttpRequestHelper.getWithParamsAndContext(uri, arrayList, context);

                if (str == null) throw new NetworkException("服务器返回出错");
                try {
                    result = new JSONObject(str);
                    checkResponse(result, str);
                } catch (JSONException e) {
                    MyLog.warn(String.format("请求返回的格式不是标准的JSON: %s", new Object[]{str}));
                    throw new NetworkException("服务器返回出错");
                }
            } catch (IOException e) {
                throw new NetworkException("网络访问出错", e);
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Posts the addresses, joined with commas, to the email endpoint. uname and uuid are only
     * checked for being non-empty; the request carries the signed-in account's nickname and user
     * id.
     */
    public static void inviteEmails(String uname, String uuid, String[] emails, Context context) throws NetworkException {
        if ((TextUtils.isEmpty(uname)) || (TextUtils.isEmpty(uuid)) || (emails == null) || (emails.length == 0))
            throw new IllegalArgumentException();
        XiaoMiJID jid = XiaoMiAccount.getJid(context);
        if (jid == null)
            throw new IllegalStateException();
        String[] params = {"name", XiaoMiAccount.getJid(context).getNickname(),
                "uid", jid.getUserId(),
                "emails", StringUtils.join(emails, ",")};
        postRequest(NetworkEndpoints.emailUri, params, true, context);
    }

    /**
     * Posts a message of the given type to the recipient ids, joined with commas into toIds. from
     * is sent as account and uuid as pwd; uname and the sender uuid come from the signed-in
     * account.
     */
    public static void sendInvitation(String from, String uuid, String[] to_uname_uuid, int type, Context context) throws NetworkException {
        if ((TextUtils.isEmpty(from)) || (TextUtils.isEmpty(uuid)) || (to_uname_uuid == null) || (to_uname_uuid.length == 0))
            throw new IllegalArgumentException();
        XiaoMiJID jid = XiaoMiAccount.getJid(context);
        if (jid == null)
            throw new IllegalStateException();
        String[] params = new String[12];
        params[0] = "account";
        params[1] = from;
        params[2] = "pwd";
        params[3] = uuid;
        params[4] = "uname";
        params[5] = XiaoMiAccount.getJid(context).getNickname();
        params[6] = "uuid";
        params[7] = jid.getUserId();
        params[8] = "type";
        params[9] = String.valueOf(type);
        params[10] = "toIds";
        params[11] = StringUtils.join(to_uname_uuid, ",");
        postRequest(NetworkEndpoints.snsMessageUri, params, true, context);
    }

    /**
     * Returns normally only if S equals "Ok" ignoring case. A missing S throws NetworkException
     * with a generic message. Any other status throws with the C text when present:
     * {"S":"Fail","C":"denied"} throws "denied".
     */
    private static void checkResponse(JSONObject result, String json) {
        try {
            try {
                String status = null;
                String msg = null;
                int i = result.has(JSON_STATUS)?1:0;

                if (i == 0) {
                    MyLog.warn(String.format("请求返回的格式不正确, 没有status值: %s", new Object[]{json}));
                    throw new NetworkException("服务器返回出错");
                }
                status = result.getString(JSON_STATUS);
                if (!STATUS_OK.equalsIgnoreCase(status)) {
                    MyLog.warn(String.format("请求返回的出错: %s", new Object[]{json}));
                    if (result.has(JSON_ERROR_MSG)) {
                        msg = result.getString(JSON_ERROR_MSG);
                        throw new NetworkException(msg);
                    }
                    msg = "服务器返回出错";
                    throw new NetworkException(msg);
                }
            } catch (JSONException e) {
                MyLog.warn(String.format("请求返回的格式不是标准的JSON: %s", new Object[]{json}));
                throw new NetworkException("服务器返回出错");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends the mailbox credentials and type code through postRequest with post false. Each R
     * entry holding both nm and em becomes a MatchedContact, so the array may be shorter than R or
     * empty, but never null.
     */
    public static MatchedContact[] queryContactsWithType(String email, String pwd, int type, Context context) throws NetworkException {
        JSONObject response = null;
        int i;
        if ((TextUtils.isEmpty(email)) || (TextUtils.isEmpty(pwd)))
            throw new IllegalArgumentException();
        String[] params = new String[8];
        params[0] = "email";
        params[1] = email;
        params[2] = "pwd";
        params[3] = pwd;
        params[4] = "type";
        params[5] = String.valueOf(type);
        params[6] = "uuid";
        params[7] = XiaoMiAccount.getJid(context).getUserId();
        response = postRequest(NetworkEndpoints.contactsUri, params, false, context);
        try {
            JSONArray results = response.getJSONArray(JSON_RESULT);
            ArrayList contacts = new ArrayList();
            i = 0;
            while (i < results.length()) {
                JSONObject item = results.getJSONObject(i);
                if ((item.has(JSON_NAME)) && (item.has(JSON_EMAIL))) {
                    MatchedContact contact = new MatchedContact();
                    contact.name = item.getString(JSON_NAME);
                    contact.email = item.getString(JSON_EMAIL);
                    contacts.add(contact);
                }
                i++;
            }
            MatchedContact[] matchedContacts = new MatchedContact[contacts.size()];
            contacts.toArray(matchedContacts);
            return  matchedContacts;
        } catch (JSONException jsonException) {
            MyLog.warn(String.format("请求返回的格式不是标准的JSON: %s", new Object[]{response.toString()}));
            throw new NetworkException("服务器返回出错");
        }
    }

    /**
     * The type code comes from the address's domain, so an unlisted domain fails with
     * IllegalArgumentException before any network call.
     */
    public static MatchedContact[] queryContactsByEmail(String email, String pwd, Context context) throws NetworkException {
        if ((TextUtils.isEmpty(email)) || (TextUtils.isEmpty(pwd)))
            throw new IllegalArgumentException();
        return queryContactsWithType(email, pwd, getEmailDomainId(email), context);
    }

    /**
     * Puts uuid into the snsSettingUrl format and also sends it as a parameter, then wraps the raw
     * body in FeatureFlags. Returns null for a null body or an IOException, which is only logged.
     */
    public static FeatureFlags fetchUserProfile(Context context, String uuid) {

        FeatureFlags result = null;
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new BasicNameValuePair(KEY_UUID, uuid));
        try {
            String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(String.format(NetworkEndpoints.snsSettingUrl, uuid)), arrayList, context);
            if (response != null)
                result = new FeatureFlags(context,response);
        } catch (IOException e) {
            MyLog.error(e);
        }
        return result;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
