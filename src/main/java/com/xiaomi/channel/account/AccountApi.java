/*
 * Wraps the account server's HTTP calls for one Context: device reporting, password changes,
 * several login flows, nickname and SMS-ticket requests, and a redirect probe. The login methods
 * each get an AuthResponse from AccountClient and pass it to parseLoginResponse. That method reads
 * the auth headers, signs the server nonce through signNonce, adds the buildDeviceParams output
 * and follows the Location URL to fetch a TokenInfo. Password calls report through the RESULT_*
 * codes instead of exceptions, and most other calls log network errors and return null or false.
 * No state is kept beyond the Context.
 */
package com.xiaomi.channel.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CloudCoder;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.common.NetworkUtils;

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
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米账号服务接口的封装.
 */
public class AccountApi {

    /**
     * A value for the snsType argument of requestLogin; parseLoginResponse forwards any non-empty
     * type unchanged as the snsType parameter.
     */
    public static final String SINA_WEIBO_TYPE = "SINA_WEIBO";

    public static final String FACEBOOK_TYPE = "FB";

    /**
     * Parameter names matching those submitNickname sends for the hashed device string and the
     * platform token.
     */
    public static final String DEVICE_PARAM = "device";
    public static final String PHONE_PARAM = "phone";

    /**
     * Broadcast actions sent by parseLoginResponse, with the server text under DESC_EXTRA:
     * FORCE_UPGRADE when the server answers Err with code 402, and UPGRADE when a successful login
     * carries a notice.
     */
    public static final String FORCE_UPGRADE_ACTION = "com.xiaomi.channel.FORCE_UPGRADE";
    public static final String DESC_EXTRA = "desc";
    public static final String UPGRADE_ACTION = "com.xiaomi.channel.UPGRADE";

    /**
     * Return codes of the changePassword methods: 0 for success, 1 whenever the server answers
     * with any status other than OK, and 2 for an empty response, a network failure or unparsable
     * JSON.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_WRONG_PASSWORD = 1;
    public static final int RESULT_FAILED = 2;

	/**
	 * Client version strings for buildDeviceParams: cid, version code and a constant 1, with the
	 * channel id in front when it is positive. For example, cid app, code 120 and channel 0 give
	 * a-app-120-x1, while channel 5 gives 5-a-app-120-x1.
	 */
	private static final String VERSION_FORMAT = "a-%s-%d-x%d";
	private static final String VERSION_FORMAT_WITH_ID = "%d-a-%s-%d-x%d";

    /**
     * Used for system services, the application object, the HTTP helpers and broadcasts.
     */
    private final Context context;

    /**
     * Binds to the global application returned by AppGlobals.
     */
    public AccountApi() {
        this(AppGlobals.getApplication());
    }

    public AccountApi(Context context) {
        this.context = context;
    }

	/**
	 * 上报一个客户端信息.
     */
    public void reportDevice() {
		// Nothing is sent without a stored account and a non-empty user id. The same id fills both
		// the uuid parameter and the URL template, and IO failures are only logged.
		if (XiaoMiJID.hasAccount(context)) {
			String uuid = XiaoMiJID.getCurrent(context).getUserId();
			if (!TextUtils.isEmpty(uuid)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uuid", uuid));
				params.addAll(buildDeviceParams());
				try {
					String url = String.format(NetworkEndpoints.backyardClientPutUrl, uuid);
					HttpRequestHelper.postWithApiHosts(context, url, params);
				} catch (IOException e) {
					MyLog.error(e);
				}
			}
		}
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the device-identifying fields shared by reportDevice and parseLoginResponse. The
     * application context must be a CommonApplication, because both this method and getCid cast
     * it.
     */
    private List<NameValuePair> buildDeviceParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
		        Context.TELEPHONY_SERVICE);

        // device id
        String deviceId = telephonyManager.getDeviceId();
        // Empty or null identifiers from TelephonyManager are sent as empty strings, so the
        // parameter is always present.
        params.add(new BasicNameValuePair("deviceid", TextUtils.isEmpty(deviceId) ? "" :
                deviceId));
        // imsi
        String imsi = telephonyManager.getSubscriberId();
        params.add(new BasicNameValuePair("imsi", TextUtils.isEmpty(imsi) ? "" : imsi));

        // os version
        params.add(new BasicNameValuePair("os", String.valueOf(android.os.Build.VERSION.SDK))); // android
                                                                                               // os
                                                                                               // version

        String cid = getCid();
        // cid is the application name from getCid, and it also goes into the version string below.
        params.add(new BasicNameValuePair("cid", cid));

        // model
        params.add(new BasicNameValuePair("model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));// MODEL

        // app version
        int appVersionCode = CommonUtils.getVersionCode(context);
        int channelId = ((CommonApplication)context.getApplicationContext()).getChannelId();
        // A channel id of zero or below selects the shorter format without the channel prefix.
        if(channelId <= 0)
            params.add(new BasicNameValuePair("v", String.format(VERSION_FORMAT, cid, appVersionCode, 1)));  // version = a-cid-vc
        else
            params.add(new BasicNameValuePair("v", String.format(VERSION_FORMAT_WITH_ID, channelId, cid, appVersionCode, 1)));

        // Locale.toString gives forms such as en_US.
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
        
        return params;
    }

    /**
     * Returns getAppName of the application context, cast to CommonApplication.
     */
    private String getCid() {
        CommonApplication app = (CommonApplication) context.getApplicationContext();
        String cid = app.getAppName();
        return cid;
    }

	/**
	 * Change password for current XiaoMi account
	 * @return 0 for success, >0 failed
	 */
    public int changePassword(String uuid, String oldPassword, String newPassword) {
    	return changePasswordWithSource(uuid, oldPassword, newPassword, null);
    }
    
    /**
	 * Change password for current XiaoMi account, with password source
	 * @return 0 for success, >0 failed
	 */
    public int changePasswordWithSource(String uuid, String oldPassword,
    		String newPassword, String passwordSource) {
        // Starts as success and is lowered by the response checks. A missing S field raises
        // JSONException, so it counts as RESULT_FAILED rather than a wrong password.
        int result = RESULT_SUCCESS;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("oldPwd", oldPassword));
		params.add(new BasicNameValuePair("newPwd", newPassword));
		// The source parameter is left out when passwordSource is null or empty; this is all that
		// separates changePassword from this method.
		if (!TextUtils.isEmpty(passwordSource)) {
			params.add(new BasicNameValuePair("source", passwordSource));
		}
		try {
            String url = String.format(NetworkEndpoints.passwordPutUrl, uuid);
			String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            MyLog.info(response);
            if (TextUtils.isEmpty(response)) {
            	result = RESULT_FAILED;
			} else {
				JSONObject jsonResult = new JSONObject(response);
				if (!jsonResult.getString("S").equalsIgnoreCase("OK")) {
					result = RESULT_WRONG_PASSWORD;
				}
			}
        } catch (UnknownHostException e) {
            result = RESULT_FAILED;
        } catch (IOException e) {
            result = RESULT_FAILED;
        } catch (JSONException e) {
			result = RESULT_FAILED;
		}
        return result;
	}

    /**
     * Sends the same request and returns the same result codes as changePasswordWithSource. It is
     * authenticated through postWithAuth with the caller's authName and authValue instead of
     * postWithApiHosts, and it never sends a source parameter.
     */
    public int changePasswordWithTicket(String uuid, String authName, String authValue, String oldPassword, String newPassword) {
        int result = RESULT_SUCCESS;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("oldPwd", oldPassword));
        params.add(new BasicNameValuePair("newPwd", newPassword));
        try {
            String url = String.format(NetworkEndpoints.passwordPutUrl, uuid);
            String response = HttpRequestHelper.postWithAuth(context, authName, authValue, url, params);
            MyLog.info(response);
            if (TextUtils.isEmpty(response)) {
                result = RESULT_FAILED;
            } else {
                JSONObject jsonResult = new JSONObject(response);
                if (!jsonResult.getString("S").equalsIgnoreCase("OK")) {
                    result = RESULT_WRONG_PASSWORD;
                }
            }
        } catch (UnknownHostException e) {
            result = RESULT_FAILED;
        } catch (IOException e) {
            result = RESULT_FAILED;
        } catch (JSONException e) {
			result = RESULT_FAILED;
		}
        return result;
    }

    /**
     * 解析登录服务器返回的相应内容
     * @param result 登录服务器的响应
     * @param type sns类型，可为空
     * @return Token信息{@code TokenInfo}
     */
    @SneakyThrows
    protected TokenInfo parseLoginResponse(AuthResponse result, String type) throws AccountAuthException, AccountParseException {
        // Tries the Location header under two capitalisations. All four headers are required: a
        // missing location is reported as a parse error, and any other missing header as an auth
        // error.
        String loc = result.getHeader("Location");
        if (loc == null) {
            loc = result.getHeader("location");
        }
        String uuid = result.getHeader("userId");
        String pToken = result.getHeader("passToken");
        String extra = result.getHeader("extension-pragma");
        if (TextUtils.isEmpty(loc)) {
            throw new AccountParseException("no get auth location, password mistakes");
        }
        if (TextUtils.isEmpty(uuid)) {
            throw new AccountAuthException("no user Id");
        }
        if (TextUtils.isEmpty(pToken)) {
            throw new AccountAuthException("no passToken in login response");
        }
        if (TextUtils.isEmpty(extra)) {
            throw new AccountAuthException("empty extension-pragma");
        }
        Long nonce = null;
        String security = null;
        String pecurity = null;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            security = jsonObject.optString("ssecurity");
            nonce = Long.valueOf(jsonObject.optLong("nonce"));
            pecurity = jsonObject.optString("psecurity");
        } catch (JSONException e) {
            // handled by the null check below
        }
        if (security == null || nonce == null || pecurity == null) {
            throw new AccountAuthException("security or nonce or psecurity is null");
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        // ts is the current wall-clock time in milliseconds.
        long timestamp = System.currentTimeMillis();
        params.add(new BasicNameValuePair("ts", String.valueOf(timestamp)));

        // snsType is added only for a non-empty type, so the passToken, serviceToken and hash
        // logins send none.
        if (!TextUtils.isEmpty(type)) {
            params.add(new BasicNameValuePair("snsType", type));
        }
        
        // device info
        params.addAll(buildDeviceParams());
        
        // add client signature
        String clientSign = signNonce(nonce, security);
        // signNonce returns null when signing fails, which aborts the login with an auth error
        // before any request to the Location URL.
        if (clientSign == null) {
            MyLog.warn("failed to get client sign");
            throw new AccountAuthException("sign parameters failure");
        }
        params.add(new BasicNameValuePair("clientSign", clientSign));

        // get response
        try {
            // The encoded parameters are joined to the Location URL with ? when it has no query
            // yet and with & otherwise, so a query string the server supplied is kept.
            String stsResult = NetworkUtils.doHttpGetPlain(context,
                    new URL(loc + (loc.indexOf('?') < 0 ? "?" : "&") + NetworkUtils.encodeParams(params)));
            if (!TextUtils.isEmpty(stsResult)) {
                JSONObject jsonObject = new JSONObject(stsResult);
                // request success
                boolean requestSuccess = jsonObject.getString("S").equalsIgnoreCase("OK");
                // On OK, R must hold sid, serviceToken, token and miliaoid; otherwise getString
                // throws JSONException and null is returned. nickname, notice, md5 and utc_time
                // default to empty, and reset and new default to -1.
                if (requestSuccess) {
                    JSONObject tokenObject = jsonObject.getJSONObject("R");
                    String sid = tokenObject.getString("sid");
                    String stoken = tokenObject.getString("serviceToken");
                    String vtoken = tokenObject.getString("token");
                    String miliaoId = tokenObject.getString("miliaoid");
                    String nickname = tokenObject.optString("nickname");
                    String notice = tokenObject.optString("notice");
                    String md5 = tokenObject.optString("md5");
                    int reset = tokenObject.optInt("reset", -1);
                    int isNew = tokenObject.optInt("new", -1);
                    if(!TextUtils.isEmpty(notice)){
                        Intent intent = new Intent(UPGRADE_ACTION);
                        intent.putExtra(DESC_EXTRA, notice);
                        context.sendBroadcast(intent);
                    }
                    String utcTime = tokenObject.optString("utc_time");
				    // Records the time of this successful token fetch under pref_last_get_token.
				    PreferenceUtils.putLong(context, "pref_last_get_token", System.currentTimeMillis());
                    TokenInfo ti = new TokenInfo(miliaoId, sid, pToken, stoken, vtoken, pecurity, security, nickname, utcTime);
                    ti.reset = reset;
                    ti.isNew = isNew;
                    ti.extraInfo = md5;
                    return ti;
                } else {
                    // R is compared here as the text 402, whereas on success it holds an object.
                    if (jsonObject.getString("S").equalsIgnoreCase("Err") && jsonObject.getString("R").equals("402")) {
                        String desc = jsonObject.getString("Desc");
                        Intent intent = new Intent(FORCE_UPGRADE_ACTION);
                        intent.putExtra(DESC_EXTRA, desc);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        // Reached on an empty body, a non-OK status, or a network or JSON failure. AccountSession
        // treats this null as a failed login.
        return null;
    }
    
    /**
     * Create a signature from given nonce and security key. The signature
     * is populated as client-side evidence for passToken login.
     * @param nonce a server-sent random data
     * @param security server-sent token security
     * @return signature from nonce and security, null if failed
     * @see CloudCoder#generateSignature(String method, String url, Map params, String security)
     */
    protected static String signNonce(Long nonce, String security) {
        // The TreeMap keeps parameters in sorted key order for the signature. Only nonce is
        // signed, and both method and url are passed as null.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nonce", String.valueOf(nonce));
        return CloudCoder.generateSignature(null, null, params, security);
    }
    
    /**
     * 执行登录动作.
     * @param authUrl 登录认证URL
     * @param authParams 认证参数
     * @param snsType sns类型
     * @return 登录响应{@code TokenInfo}
     * @throws IOException
     * @throws AccountException
     */
    public TokenInfo requestLogin(String authUrl, Map<String, String> authParams, String snsType) throws AccountAuthException, AccountParseException, AccountException, IOException {
        // Unlike the other logins, authParams go in as the request parameters with null auth
        // parameters. A null response becomes IOException, while a null from parseLoginResponse is
        // returned as is.
        AuthResponse result = AccountClient.getAuthResponse(authUrl, null, authParams, false);
		if (result == null) {
			throw new IOException("failed to get response from service server");
		}
		
		return parseLoginResponse(result, snsType);
    }
    
    /**
     * 使用passToken登录
     * @param username 用户ID
     * @param pToken passToken
     * @return 令牌
     * @throws com.xiaomi.channel.account.error.AccountException
     * @throws IOException
     */
    public TokenInfo loginByPassToken(String username, String pToken) throws AccountAuthException, AccountParseException, AccountException, IOException {
    	// sid miliao goes in the auth parameters, and userId with passToken go in the request
    	// parameters sent to serviceLoginUrl.
    	Map<String, String> authParams =  new HashMap<String, String>();
        authParams.put("sid", "miliao");
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", username);
        requestParams.put("passToken", pToken);
        String authUrl = NetworkEndpoints.serviceLoginUrl;
        AuthResponse result = AccountClient.getAuthResponse(authUrl, authParams,
                requestParams, false);
        if (result == null) {
            throw new IOException("failed to get response from service server");
        }
        TokenInfo ti = parseLoginResponse(result, null);
        return ti;
    }

    /**
     * Signs in again with a serviceToken that the service issued before, in place of the passToken.
     */
    public TokenInfo loginWithServiceToken(String userId, String serviceToken) throws AccountAuthException, AccountParseException, AccountException, IOException {
        // Sends the same request as loginByPassToken, with serviceToken in place of passToken.
        Map<String, String> authParams = new HashMap<String, String>();
        authParams.put("sid", "miliao");
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("serviceToken", serviceToken);
        AuthResponse result = AccountClient.getAuthResponse(NetworkEndpoints.serviceLoginUrl, authParams,
                requestParams, false);
        if (result == null) {
            throw new IOException("failed to get response from service server");
        }
        return parseLoginResponse(result, null);
    }

	/**
	 * 使用用户名和哈希登录.
	 * @throws IOException
	 */
	public TokenInfo loginByHash(String phone, String hash) throws AccountAuthException, AccountParseException, AccountException, IOException {
		// Null arguments are rejected with NullPointerException before any network call. user,
		// hash and sid are then posted together to serviceLoginAuthUrl.
		if (phone == null || hash == null) {
			throw new NullPointerException("invalid params");
		}
		Map<String, String> user = new HashMap<String, String>();
        user.put("user", phone);
        user.put("hash", hash);
        user.put("sid", "miliao");
        String authUrl = NetworkEndpoints.serviceLoginAuthUrl;
        AuthResponse response = AccountClient.postAuthResponse(authUrl, user, null, false);
        if (response == null) {
            throw new IOException("failed to get response from server");
        }
        TokenInfo ti = parseLoginResponse(response, null);
        return ti;
	}

    /**
     * StringBuilder appends a null device id or line number as the text null, so a hash is always
     * computed. The hashed value is what submitNickname sends as device.
     */
    public String submitWithDeviceHash(String username, String platformToken) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String idstr = new StringBuilder()
                .append(telephonyManager.getDeviceId())
                .append(telephonyManager.getLine1Number())
                .toString();
        String hashed = CommonUtils.hash(idstr);
        return submitNickname(context, username, hashed, platformToken);
    }

    /**
     * Posts nickname, device and locale to the server.
     * @return server response, null on network failure
     */
    private String submitNickname(Context context, String username, String deviceId, String platformToken) {
        // Stays null when the post throws IOException, which is how callers see a network failure.
        String jsonStr = null;
        try {

            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("nickname", username));
            postParameters.add(new BasicNameValuePair("device", deviceId));
            postParameters.add(new BasicNameValuePair("phone",
                    TextUtils.isEmpty(platformToken) ? "" : platformToken));

            // Falls back to English when no default locale is set.
            Locale locale = Locale.getDefault();
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            String localeString = locale.toString();
            postParameters.add(new BasicNameValuePair("locale", localeString));

            // force is always false from this path.
            postParameters.add(new BasicNameValuePair("force", "false"));
            jsonStr = HttpRequestHelper.postWithDefaultHosts(context, NetworkEndpoints.userUrlV26
                    , postParameters);
            MyLog.info(jsonStr);
        } catch (IOException e) {
            MyLog.error(e);
        }
        return jsonStr;
    }
    
    /**
     * 一段数据请求.
     * @return 服务器响应
     */
    public String fetchWithIdAndType(String encryptedNonce, String serviceToken, String encryptedPassword) throws IOException {
        // The arguments go out as id, type and hint, in that order. hint is left out when empty,
        // and IOException reaches the caller instead of being logged.
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("id", encryptedNonce));
        postParameters.add(new BasicNameValuePair("type", serviceToken));
        if (!TextUtils.isEmpty(encryptedPassword)) {
            postParameters.add(new BasicNameValuePair("hint", encryptedPassword));
        }
        String result = HttpRequestHelper.postWithDefaultHosts(context, NetworkEndpoints.passwordUrl
                , postParameters);
        return result;
    }
    
    /**
     * Authenticated like changePasswordWithTicket. Returns the raw response, or null on a network
     * failure.
     */
    public String requestSmsTicket(String uuid, String authName, String authValue, String phone) {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>(2);
        postParameters.add(new BasicNameValuePair("phone", phone));
        postParameters.add(new BasicNameValuePair("uuid", uuid));
        postParameters.add(new BasicNameValuePair("sentTicket", String.valueOf(true)));
        String url = String.format(NetworkEndpoints.phonePutUrl, uuid);
        String result = null;
        try {
            result = HttpRequestHelper.postWithAuth(context, authName, authValue, url, postParameters);
        } catch (IOException e) {
            MyLog.error(e);
        }
        return result;
    }
    
    /**
     * Redirects are switched off process-wide so the Location header of the first response can be
     * read, and the previous setting is restored in finally even on failure. Returns true only
     * when that header contains i=1.
     */
    public boolean checkServiceRedirect(String sid, String fid) {
        String url = String.format(NetworkEndpoints.sharedFileUrl, sid, fid);
        boolean originalValue = HttpURLConnection.getFollowRedirects();
        try {
            HttpURLConnection.setFollowRedirects(false);
            URL connUrl = new URL(url);
            HttpURLConnection conn = NetworkUtils.openConnection(context, connUrl);
            conn.setConnectTimeout(10 * 1000); // 10 seconds
            conn.setReadTimeout(15 * 1000); // 15 seconds
            // getHeaderField performs the request, so the timeouts set just above apply to it.
            String location = conn.getHeaderField("location");
            if (!TextUtils.isEmpty(location) && location.contains("i=1")) {
                return true;
            }
        } catch (MalformedURLException ex) {
            MyLog.error(ex);
        } catch (IOException ex) {
            MyLog.error(ex);
        } finally {
            HttpURLConnection.setFollowRedirects(originalValue);
        }
        return false;
    }
}
