/*
 * Client for the account server, covering registration, login, social-network login, password
 * changes, account lookup, phone tickets and a shared-file redirect check. Most calls build form
 * pairs, often adding device and app details from buildCommonParams, and post them through
 * HttpRequestHelper. The JSON reply is read through its S field ("OK" or "Err") and R payload.
 * Failure handling differs by method: some return null or a STATUS code, login writes an error
 * into a Bundle, and the raw-reply methods let IOException through. Every call uses the
 * constructor's context, whose application context must be a CommonApplication.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.common.NetworkUtils;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XMAccountHelper{

    /**
     * Version tag pattern: app name, version code, then a fixed 1. The second form puts the
     * channel id in front.
     */
    private static final String VERSION_FORMAT = "a-%s-%d-x%d";
    private static final String VERSION_FORMAT_WITH_CODE = "%d-a-%s-%d-x%d";
    public final static String TYPE_FACEBOOK = "FB";
    public final static String TYPE_SINA_WEIBO = "SINA_WEIBO";
    /**
     * Result codes of the changePassword methods: OK when the server answers "OK", FAILED for any
     * other status, and ERROR for no reply, a network error or unparsable JSON.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_ERROR = 2;
    public static final String KEY_DEVICE = "device";
    public static final String KEY_PHONE = "phone";

    /**
     * Broadcasts sent by login: FORCE_UPGRADE on error "402", and UPGRADE when a successful login
     * carries a notice. Both carry the text under EXTRA_DESC.
     */
    public static final String ACTION_FORCE_UPGRADE = "com.xiaomi.channel.FORCE_UPGRADE";
    public static final String EXTRA_DESC = "desc";
    public static final String ACTION_UPGRADE = "com.xiaomi.channel.UPGRADE";

    /**
     * Set once by the constructor; every request and the TelephonyManager and PackageManager
     * lookups use it.
     */
    private Context context = null;

    public XMAccountHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts the registration form to the default hosts and returns the raw reply, or null on
     * IOException. A null or empty phone is sent as an empty string, and force is always "false".
     */
    private String registerAccount(Context context ,String nickname,String device,String phone) {
        String ret = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
            nameValuePairs.add(new BasicNameValuePair(KEY_DEVICE, device));
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            nameValuePairs.add(new BasicNameValuePair(KEY_PHONE, phone));
            // Falls back to English when there is no default locale, so the locale key is always
            // present in the form.
            Locale l = Locale.getDefault();
            if (l == null) {
                l = Locale.ENGLISH;
            }
            String locale = l.toString();
            nameValuePairs.add(new BasicNameValuePair("locale", locale));
            nameValuePairs.add(new BasicNameValuePair("force", "false"));

            ret = HttpRequestHelper.postWithDefaultHosts(context, NetworkEndpoints.userUrlV26,
                    nameValuePairs);

            MyLog.verbose(ret);
        } catch (IOException e) {
            MyLog.logException(e);
            ret = null;
        }
        return ret;
    }

    private List<NameValuePair> buildCommonParams(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // A null or empty device id, subscriber id or model is sent as an empty string, so every
        // key is always present.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        nameValuePairs.add(new BasicNameValuePair("deviceid", deviceId));

        String imsi = tm.getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        nameValuePairs.add(new BasicNameValuePair("imsi", imsi));

        // Build.VERSION.SDK is the API level as a string.
        String sdkLevel = android.os.Build.VERSION.SDK;
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(sdkLevel)));

        String cid = getCid();
        nameValuePairs.add(new BasicNameValuePair("cid", cid));

        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        nameValuePairs.add(new BasicNameValuePair("model", model));

        // Example: app name "app", version code 42 and channel id 0 give v = "a-app-42-x1", while
        // channel id 3 gives "3-a-app-42-x1". If the package lookup fails the code is -1, giving
        // "a-app--1-x1".
        int vCode = getVersionCode();
        // The application context is cast to CommonApplication, so any other application class
        // throws ClassCastException.
        int mode = ((CommonApplication)getContext().getApplicationContext())
                .getChannelId();
        if (mode <= 0) {
            nameValuePairs.add(
                    new BasicNameValuePair("v", String.format(VERSION_FORMAT, cid, vCode, 1)));
        } else {
            nameValuePairs
                    .add(new BasicNameValuePair("v",
                            String.format(VERSION_FORMAT_WITH_CODE, mode, cid, vCode, 1)));
        }
        return nameValuePairs;
    }

    private String getCid() {
        String cid = ((CommonApplication) context.getApplicationContext()).getAppName();
        return cid;
    }

    /**
     * Fields are added in this order: the SNS credentials, then the common device params, then the
     * locale.
     */
    private List<NameValuePair> buildSnsParams(String snsId, String accessToken, String accessSecret, String type) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("snsid", snsId));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("accesstoken", accessToken));
        nameValuePairs.add(new BasicNameValuePair("accesssecret", accessSecret));

        nameValuePairs.addAll(buildCommonParams());

        String locale = Locale.getDefault().toString();
        nameValuePairs.add(new BasicNameValuePair("locale", locale));

        return nameValuePairs;
    }

    /**
     * Same as changePasswordWithSource with no source field.
     */
    public int changePassword(String uuid, String oldPassword, String newPassword) {
        return changePasswordWithSource(uuid, oldPassword, newPassword, null);
    }

    /**
     * Posts the old and new password to the API hosts without session credentials, adding source
     * only when it is non-empty. Returns STATUS_OK, STATUS_FAILED or STATUS_ERROR as described at
     * the constants.
     */
    public int changePasswordWithSource(String uuid, String oldPassword, String newPassword, String source) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("oldPwd", oldPassword));
        nameValuePairs.add(new BasicNameValuePair("newPwd", newPassword));
        if(!TextUtils.isEmpty(source)){
            nameValuePairs.add(new BasicNameValuePair("source", source));
        }
        String requestUrl = String.format(NetworkEndpoints.passwordPutUrl, uuid);
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithApiHosts(context, requestUrl, nameValuePairs);
            MyLog.verbose(ret);
            if (TextUtils.isEmpty(ret)) {
                return STATUS_ERROR;
            }

            JSONObject o = new JSONObject(ret);
            // A reply without S throws JSONException, which maps to STATUS_ERROR.
            String status_s = o.getString("S");
            if (status_s.equalsIgnoreCase("OK")) {
                return STATUS_OK;
            }
            return STATUS_FAILED;
        }catch (UnknownHostException e) {
            return STATUS_ERROR;
        } catch (IOException e) {
            return STATUS_ERROR;
        } catch (JSONException e) {
            return STATUS_ERROR;
        }
    }

    /**
     * Same request and result codes as changePasswordWithSource, but signed with miliaoId and
     * miliaoToken through postWithAuth, and with no source field.
     */
    public int changePasswordWithAuth(String uuid, String miliaoId, String miliaoToken, String oldPassword, String newPassword) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("oldPwd", oldPassword));
        nameValuePairs.add(new BasicNameValuePair("newPwd", newPassword));
        String requestUrl = String.format(NetworkEndpoints.passwordPutUrl, uuid);
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithAuth(context, miliaoId, miliaoToken, requestUrl, nameValuePairs);
            MyLog.verbose(ret);
            if (TextUtils.isEmpty(ret)) {
                return STATUS_ERROR;
            }
            JSONObject o = new JSONObject(ret);
            String status_s = o.getString("S");
            if (status_s.equalsIgnoreCase("OK")) {
                return STATUS_OK;
            }
            return STATUS_FAILED;
        }catch (UnknownHostException e) {
            return STATUS_ERROR;
        } catch (IOException e) {
            return STATUS_ERROR;
        } catch (JSONException e) {
            return STATUS_ERROR;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Logs in with the uuid and password hash plus the common device params, against the default
     * hosts. Returns a LoginSession on "OK" and null otherwise. When a bundle is given, a failure
     * leaves a message under "error": the server's R on "Err", otherwise "failed to login.". An
     * empty uuid or pwd returns null before the bundle is touched.
     */
    public LoginSession login(String uuid, String pwd, Bundle bundle) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(pwd)) {
            return null;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
        nameValuePairs.addAll(buildCommonParams());

        try {
            String ret = HttpRequestHelper.postWithDefaultHosts(context,
                    NetworkEndpoints.loginUrlV2, nameValuePairs);
            if (!TextUtils.isEmpty(ret)) {
                JSONObject obj = new JSONObject(ret);
                String status_s = obj.getString("S");
                if (status_s.equalsIgnoreCase("OK")) {
                    JSONObject rObjc = obj.getJSONObject("R");
                    String sid = rObjc.getString("sid");
                    String token = rObjc.getString("token");
                    // The session's uid is taken from the server's miliaoid, not from the uuid
                    // argument.
                    String originalUuid = rObjc.getString("miliaoid");
                    // nickname, notice and utc_time are optional and read as empty strings when
                    // absent. sid, token and miliaoid are required, and a missing one throws
                    // JSONException.
                    String nickname = rObjc.optString("nickname");

                    String upgrade = rObjc.optString("notice");
                    if (!TextUtils.isEmpty(upgrade)) {
                        Intent intent = new Intent(ACTION_UPGRADE);
                        intent.putExtra(EXTRA_DESC, upgrade);
                        context.sendBroadcast(intent);
                    }

                    // An empty utc_time gives the session a timeDiff of 0.
                    String time = rObjc.optString("utc_time");

                    return new LoginSession(originalUuid, sid, token, nickname, time);
                } else if (status_s.equalsIgnoreCase("Err")) {
                    // The force-upgrade broadcast is sent before the error is stored. A missing
                    // Desc throws JSONException, and the bundle then gets the generic message
                    // instead of "402".
                    if (obj.getString("R").equals("402")) {// 强制升级提醒
                        String desc = obj.getString("Desc");
                        Intent intent = new Intent(ACTION_FORCE_UPGRADE);
                        intent.putExtra(EXTRA_DESC, desc);
                        context.sendBroadcast(intent);
                    }
                    if (bundle != null) {
                        bundle.putString("error", obj.getString("R"));
                    }
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        // Reached on every failure path: an empty reply, an IOException, a JSONException, or a
        // status that is neither OK nor Err. An error value already in the bundle is kept.
        if (bundle != null && !bundle.containsKey("error")) {
            bundle.putString("error", "failed to login.");
        }

        return null;
    }

    /**
     * Builds an account from a login-style JSON object. miliaoid becomes both username and uuid,
     * md5 is stored as the password, and the required ints reset and new go to setStatus. A
     * missing required field throws JSONException to the caller.
     */
    public XMAccount parseAccount(JSONObject jObj) throws JSONException {
        String uid = jObj.getString("miliaoid");
        String sid = jObj.getString("sid");
        String token = jObj.getString("token");

        String nickname = jObj.optString("nickname");
        String md5Str = jObj.getString("md5");

        int reset = jObj.getInt("reset");
        int isNew = jObj.getInt("new");

        XMAccount account = new XMAccount(uid, md5Str, uid, nickname, null, null);
        account.setSession(sid, token);
        account.setStatus(reset, isNew);

        return account;
    }

    /**
     * The device value is the MD5 of the device id followed by the line-1 number; StringBuilder
     * appends a null from either as the text "null". Returns the raw registration reply, or null.
     */
    public String registerNewAccount(String nickName, String phoneNumber) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();
        sb.append(tm.getDeviceId()).append(tm.getLine1Number());
        String device = CommonUtils.md5(sb.toString());
        String resp = registerAccount(context, nickName, device, phoneNumber);
        return resp;
    }

    /**
     * Returns -1 when the package cannot be found, and that value then appears in the v parameter.
     */
    public int getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.warn("cannot find package" + e);
            return -1;
        }
    }

    /**
     * Queries an account by id and id type, with an optional hint.
     */
    public String queryAccount(String id, String type, String captcha) throws IOException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", id));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        if (!TextUtils.isEmpty(captcha)) {
            nameValuePairs.add(new BasicNameValuePair("hint", captcha));
        }

        String ret =  HttpRequestHelper.postWithDefaultHosts(context, NetworkEndpoints.passwordUrl, nameValuePairs);

        return ret;
    }

    /**
     * Returns the raw reply from the default hosts; IOException propagates to the caller.
     */
    public String snsLogin(String id, String accessToken, String authToken, String type) throws IOException {
        List<NameValuePair> nameValuePairs = buildSnsParams(id, accessToken, authToken, type);

        return HttpRequestHelper.postWithDefaultHosts(context, NetworkEndpoints.snsLoginUrl, nameValuePairs);
    }

    /**
     * Requests the shared-file URL without following its redirect, and returns true only when the
     * Location header contains "i=1". A URL or network error gives false.
     */
    public boolean checkRedirect(String miliaoId, String ownerUUID) {

        String sharedFileUrl = String.format(NetworkEndpoints.sharedFileUrl, miliaoId, ownerUUID);
        // setFollowRedirects is a static default for every HttpURLConnection created afterwards in
        // the process, so the old value is saved here and restored in finally.
        boolean followRedirects = HttpURLConnection.getFollowRedirects();

        boolean redirectToDownload = false;
        try {
            //Disable the automatic redirect.
            HttpURLConnection.setFollowRedirects(false);
            // The static flag has to be cleared before the connection object is created, because
            // each new instance copies it at construction.
            URL url = new URL(sharedFileUrl);
            HttpURLConnection conn = NetworkUtils.openConnection(context, url);
            // Allows 10 s to connect and 15 s to read. getHeaderField opens the connection
            // implicitly, so both timeouts must be set before it is called.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            String value = conn.getHeaderField("location");
            //When redirect to download, i=1 will be present in the location url.
            redirectToDownload = !TextUtils.isEmpty(value) && value.contains("i=1");
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } finally {
            HttpURLConnection.setFollowRedirects(followRedirects);
        }

        return redirectToDownload;
    }

    /**
     * Sends the same parameters as snsLogin through postWithDomainFallback, to one fixed host with
     * a one-entry domain map, instead of to the default hosts.
     */
    public String snsLoginUs(String id, String accessToken, String authToken, String type) throws IOException {
        List<NameValuePair> nameValuePairs = buildSnsParams(id, accessToken, authToken, type);

        Map<String, Integer> domains = new HashMap<String, Integer>();
        domains.put("us1.api.chat.example", 1);
        String url = "https://us1.api.chat.example/sns/user/login";
        return HttpRequestHelper.postWithDomainFallback(context, url, nameValuePairs, domains);
    }

    /**
     * Requests a phone ticket for uuid, signed with miliaoId and miliaoToken, with sentTicket
     * always "true". Returns the raw reply, or null on IOException.
     */
    public String requestPhoneTicket(String uuid, String miliaoId,
                                     String miliaoToken, String phoneNumber) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("phone", phoneNumber));
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("sentTicket", String.valueOf(true)));

        String url = String.format(NetworkEndpoints.phonePutUrl, uuid);
        String ret = null;
        try {
            ret = HttpRequestHelper.postWithAuth(context, miliaoId, miliaoToken, url,
                    nameValuePairs);
        } catch (final IOException e) {
            MyLog.logException(e);
            ret = null;
        }

        return ret;
    }

}
