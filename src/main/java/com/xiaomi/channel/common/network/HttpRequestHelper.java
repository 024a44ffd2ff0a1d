/*
 * Sends the client's HTTP GET and POST requests, multipart uploads and file downloads, trying the
 * same path on one host after another from a HostManager host map until one answers. Each fallback
 * loop rewrites the URL with replaceHost and asks HostManager.selectLeastLoadedHost for the next
 * host, passing the hosts that have failed so far. A loop stops when that call returns an empty
 * string, and the failed list then goes to HostManager.penalizeHosts. Parameters are signed with
 * the built-in key (signParams) or with the account's sid (signParamsWithToken, reached through
 * addSignedParams and addAuthParams), and getting the sid may trigger a new login through
 * ensureLoggedIn. The static callback is shared by every request and receives the traffic
 * estimates from the signSeed methods, while the generic wrappers at the end copy the callers'
 * lists before these methods add entries to them.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.LoginSession;
import com.xiaomi.channel.common.account.XMAccountHelper;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.common.Base64Util;
import com.xiaomi.common.NetworkUtils;
import com.xiaomi.common.TerminatingInputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The only shared mutable state is the cached userAgent and the
 * callback field, so every method may be called from any thread without creating an instance.
 */
public class HttpRequestHelper {
	/**
	 * The three private parts below, joined in the same order in which signParams appends them, so
	 * this constant and the key used in signing are the same string.
	 */
	public static final String SIGN_KEY = "<SIGN_KEY_PART1><SIGN_KEY_PART2><SIGN_KEY_PART3>";
    /**
     * Result codes carried in slot 1 of the array that downloadFileOnce returns.
     * downloadFileWithHosts maps them to onStart2, onComplete and onMessage respectively.
     */
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_SUCCESS = 3;
    /**
     * Used as the value for the single entry when a method builds its own one-host map, as
     * uploadFileWithFallback and requestWithHost do.
     */
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    
    /**
     * signParams appends head, middle and tail in this order after the sorted query, so changing
     * any part or the order changes every signature.
     */
    private static final String SIGN_KEY_HEAD = "<SIGN_KEY_PART1>";
    private static final String SIGN_KEY_MID = "<SIGN_KEY_PART2>";
	private static final String SIGN_KEY_TAIL = "<SIGN_KEY_PART3>";

	// These attributes collectively describe User-Agent String of this client.
	// The User-Agent String is used in all HTTP requests originated from Mi-Talk 
	// communication.
	private static String userAgent = null;
	/**
	 * Shared by all requests on all threads and checked for null before every use. Leaving it
	 * unset skips the traffic records, the transfer tracking and the pending-transfer shortcut in
	 * ensureLoggedIn.
	 */
	public static TransferCallback callback;

    /**
     * Estimates the traffic of a request from the url size and the response size.
     *
     * @param flag the url length
     * @param postBodySize the response size
     */
    public static int signSeedInt(int flag, int postBodySize) {
        // Adds 132 for each whole 1448-byte block of the size plus 243. For example, flag 50 and
        // size 2000 give (2000 + 243) / 1448 = 1 block, so 1080 + 132 + 50 + 2000 = 3262.
        int randomPart = 1080;
        // The addition and the division run in int arithmetic before the value is widened to long,
        // and the cast on return keeps only the low 32 bits.
        long number = (postBodySize + 243) / 1448 * 132;
        return (int) (randomPart + number + flag + postBodySize);
    }

    /**
     * Estimates the traffic of a request from the url size, the parameter size and the response size.
     *
     * @param flag the url length
     * @param postBodySize the parameter size
     * @param urlSize the response size
     */
    public static int signSeedIntWithExtra(int flag, int postBodySize, int urlSize) {
        // For example, flag 60, size 100 and urlSize 500 give (100 + 200) / 1448 = 0 blocks, so
        // 1011 + 100 + 0 + 60 + 500 = 1671. Callers pass the doubled parameter length from
        // countParamBytes as postBodySize and the response's byte length as urlSize.
        int randomPart = 1011;
        long number = (postBodySize + 200) / 1448 * 132;
        return (int) (randomPart + postBodySize + number + flag + urlSize);
    }

    /**
     * Returns the network error as a constant.
      */
    public static int classifyNetworkError(Exception ioe) {
        // if it is timeout
        if (ioe instanceof SocketTimeoutException) {
            return 1;
        } else {
            // A null or empty message skips both text checks and falls through to -1. A timeout is
            // recognised by its type alone, whatever its message says.
            String errorMsg = ioe.getMessage();
            if (!TextUtils.isEmpty(errorMsg)) {
                // The code goes as the last argument of NetStatsReporter.recordStat when a
                // transfer fails. Matching is by substring, so both the errno name and the
                // readable wording of a reset map to 0.
                if (errorMsg.contains("ECONNRESET") || errorMsg.contains("Connection reset by peer")) {
                    return 0;
                } else if (errorMsg.contains("Connection refused")) {
                    return 2;
                }
            }
            return -1;
        }
    }

    /**
	 * Estimates the traffic of a transfer from the url size and the transferred size.
	 *
	 * @param flag the url length
	 * @param postBodySize the transferred size
	 */
	public static long signSeedLong(int flag, long postBodySize) {
		// No offset is added before dividing, unlike signSeedInt. For example, flag 40 and size
		// 3000 give 3000 / 1448 = 2 blocks, so 1183 + 264 + 40 + 3000 = 4487.
		long randomPart = 1183;
		long number = (postBodySize / 1448) * 132;
		return randomPart + number + flag + postBodySize;
	}

    /**
     * Estimates the traffic of an upload from the url size, the uploaded size and the response size.
     *
     * @param flag the url length
     * @param postBodySize the uploaded size
     * @param urlSize the response size
     */
    public static long signSeedLongWithExtra(int flag, long postBodySize, int urlSize) {
        // For example, flag 40, size 1448 and urlSize 20 give one block, so 1372 + 132 + 40 + 1448
        // + 20 = 3012. uploadFileOnce passes end - start and the byte length of the response body.
        long randomPart = 1372;
        long number = (postBodySize / 1448) * 132;
        return randomPart + number + flag + postBodySize + urlSize;
    }

	/**
	 * @return the User-Agent String that identifies this client to servers.
     *
     * Usually it looks like
	 * "MiTalk 2.4.3 (Nexus One;2;en) 2.2"
	 */
	public static synchronized String getUserAgent(Context context) {
		// The string is built once and cached for the process under the class lock. Model, SDK
		// level, language and release are therefore read only on the first call, and a later
		// change of locale does not reach the string. The version name is read through
		// AppGlobals.getApplication().
		if (userAgent == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("MiTalk").append(" ").append(CommonUtils.getVersionName(AppGlobals.getApplication()));
			sb.append(" (");
            sb.append(StringUtils.join(new String[]{Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), Locale.getDefault().getLanguage()}, ";"));
            sb.append(") ").append(Build.VERSION.RELEASE);
			userAgent = sb.toString();
		}

		return userAgent;
	}

    /**
     * Uploads bytes start to end of file. A URL containing "onebox" is tried only on its own host,
     * through a one-entry map built here. Any other URL is retried over the UPLOAD_FILE host
     * group, with its host swapped for each entry.
     */
    public static String uploadFileWithFallback(Context context, String primaryUrl, File file,
            long start, long end, String fileMime, ProgressListener progress) throws IOException {

        Map<String, Integer> domains;
        if (primaryUrl.contains("onebox")) {
            domains = new HashMap<String, Integer>();
            domains.put(Uri.parse(primaryUrl).getHost(), MODE_PRIMARY);
        } else {
            domains = HostManager.getHostMap(context, HostGroup.UPLOAD_FILE);
        }
        return uploadFileToHosts(context, primaryUrl, file, start, end, fileMime, progress, domains);
    }

    /**
     * Tries uploadFileOnce on each host in turn and returns the first response. If the map yields
     * no host at all, it returns null without throwing. The caller's listener gets onError before
     * the first attempt and onStart after the loop, whatever the outcome. Each attempt reports
     * through the forwarding wrapper, not through the caller's listener.
     */
    private static String uploadFileToHosts(Context context, String primaryUrl, File file, long start, long end, String fileMime,
            ProgressListener progress, Map<String, Integer> domains) throws IOException {

        ForwardingProgressListener forwardingProgreLis = null;
        if (progress != null) {
            forwardingProgreLis = new ForwardingProgressListener(progress);
        }
        List<String> errdomains = new ArrayList<String>();
        // Each later pick is made with the failed list as it has grown, and the loop ends only
        // when a pick comes back empty.
        String domain = HostManager.selectLeastLoadedHost(domains, errdomains);
        String response = null;
        // what the last host failed with, thrown when every host failed
        IOException lastError = null;
        if (progress != null) {
            progress.onError();
        }

        while (!TextUtils.isEmpty(domain)) {
            MyLog.verbose("尝试域名" + domain);
            String url = replaceHost(primaryUrl, domain);
            try {
                response = uploadFileOnce(context, url, file, start, end, fileMime, forwardingProgreLis);
                // Cleared on success, so that an earlier host's failure is not thrown after a
                // later host worked.
                lastError = null;
                break;
            } catch (IOException ioe) {
                lastError = ioe;
                MyLog.verbose("域名" + domain + " 不可用");
                errdomains.add(domain);
                domain = HostManager.selectLeastLoadedHost(domains, errdomains);
            }
        }
        // Runs on both outcomes, before the final listener call and the throw, so hosts that
        // failed are penalized even when a later host succeeded.
        HostManager.penalizeHosts(domains, errdomains);
        if (progress != null) {
            progress.onStart();
        }
        // Non-null only when every host failed; the caller then receives the exception from the
        // last host tried.
        if (lastError != null) {
            throw lastError;
        }
        return response;
    }

    /**
     * Signs the caller's list in place with sid as the key, which adds time, s and token entries,
     * then posts over the API hosts. An empty sid or token returns "" without sending any request.
     */
    public static String postWithAuth(Context context, String sid, String token,
            String url, List<NameValuePair> parameters) throws IOException {
        if (!addSignedParams(context, sid, token, parameters)) {
            return "";
        }
        Map<String, Integer> hostMap = HostManager.getHostMap(context, HostGroup.API);
        return postWithFallbackHosts(context, url, parameters, hostMap);
    }

    /**
     * Posts the parameters to the given url.
     *
     * @param context
     * @param url
     * @param parameters
     * @return the response
     *
     * @throws IOException on network problem
     */
	public static String postSigned(Context context, String url,
            List<NameValuePair> parameters) throws IOException {
        // Nothing is signed or added here. The list goes unchanged to the url's own host in a
        // single attempt, and any IOException is logged and rethrown as it is.
        try {
            String result = NetworkUtils.doHttpPost(context, url, parameters,
                    null, getUserAgent(context), null);
            // Traffic is recorded only for a non-null response, from the url length, twice the
            // parameter characters and the response's byte length. For example, 40, 10 and 500
            // give 1011 + 10 + 0 + 40 + 500 = 1561.
            if (result != null) {
                // callback to record network flow ...
                int paramLen = countParamBytes(parameters);
                if (callback != null) {
                    callback.clearTransfersBefore(context, HttpRequestHelper.signSeedIntWithExtra(url.toString().length(), paramLen, CommonUtils.getByteLength(result)));
                }
            }
            MyLog.verbose("http post to " + url + " params=" +  parameters + " result=" + result);
            return result;
        } catch (IOException ioe) {
            MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            throw ioe;
        }
	}

    public static String postFile(Context context, String url,
            List<NameValuePair> parameters, File target, String fileMime,
            ProgressListener progressListener) throws IOException {
        // The parameters go into the query string in the caller's order and only then is the list
        // signed. signParams sorts the caller's list in place, so "s" covers the sorted form while
        // the URL keeps the original order.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        for (NameValuePair nameValuePair : parameters) {
            uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
        }
        String signature = signParams(parameters);
        uriBuilder.appendQueryParameter("s", signature);
        // The whole file, from 0 to its length, is uploaded as one multipart body over the API
        // host group, and the signed query stays on the URL for every host.
        String postFile = uploadFileToHosts(context, uriBuilder.toString(), target, 0, target.length(), fileMime, progressListener,
                HostManager.getHostMap(context, HostGroup.API));
        MyLog.verbose("http post file, filesize= " + target.length() + " result=" + postFile);
        return postFile;
    }

    /**
     * 依次尝试各个域名发送签名后的POST请求, 失败的域名会被降级, 返回请求结果.
     * @param context
     * @param currentUrl
     * @param parameters
     * @param domains
     * @return
     */
    public static String postWithDomainFallback(Context context,
            String currentUrl, List<NameValuePair> parameters,
            Map<String, Integer> domains) throws IOException {
        // Offline, it returns "" at once, before any entry is added to the parameters.
        if (!CommonUtils.isNetworkAvailable(context)) {
            MyLog.d("没有网络，不进行http连接");
            return "";
        }

        // add time clock parameter.
        long before = System.currentTimeMillis();
        // The caller's list gains a time entry before signing, so the timestamp is covered by the
        // signature. A list reused for a second call would carry two time entries.
        parameters.add(new BasicNameValuePair("time", String.valueOf(before)));
        String md5 = HttpRequestHelper.signParams(parameters);

        IOException exception = null;
        List<String> errdomains = new ArrayList<String>();
        // The first pick passes null as the failed list; later picks pass the hosts that have
        // failed so far.
        String domain = HostManager.selectLeastLoadedHost(domains, null);
        String url = "";
        String result = null;
        while (!TextUtils.isEmpty(domain)) {
            try {
                url = replaceHost(currentUrl, domain);
                StringBuilder paraUrl = new StringBuilder();
                // The signature travels as the query while the parameters go in the POST body, so
                // currentUrl must carry no query of its own for the "?s=" form to hold.
                paraUrl.append(url).append("?s=").append(md5);
                result = NetworkUtils.doHttpPost(context, paraUrl.toString(),
                        parameters, null, getUserAgent(context), null);
                // A null result counts as a failure just like an exception: the host is added to
                // the failed list and the next host is tried.
                if (result != null) {
                    // callback to record network flow ...
                    int paramLen = countParamBytes(parameters);
                    if (callback != null) {
                        callback.clearTransfersBefore(context, HttpRequestHelper.signSeedIntWithExtra(paraUrl.toString().length(), paramLen, CommonUtils.getByteLength(result)));
                    }
                }
                MyLog.verbose("http post to " + url + " params=" +  parameters + " result=" + result);
                // Outside debug builds, the URL alone is also logged at info level.
                if (!BuildSettings.IS_DEBUG) {
                    MyLog.info("http post for url:" + url);
                }
                // Only a non-null result ends the loop, and it also clears any exception kept from
                // an earlier host.
                if (result != null) {
                    // success.
                    exception = null;
                    break;
                }

            } catch (IOException ioe) {
                // Kept across later attempts. If every host fails, this is the last exception
                // seen, even when a later host returned null without throwing. If no attempt threw
                // at all, null is returned.
                exception = ioe;
                MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            }
            MyLog.verbose("域名" + domain + " 不可用");
            errdomains.add(domain);
            domain = HostManager.selectLeastLoadedHost(domains, errdomains);
            MyLog.verbose("尝试域名" + domain);
        }

        HostManager.penalizeHosts(domains, errdomains);
        if (exception != null) {
            // sneakyThrow throws this same IOException object without wrapping it.
            throw sneakyThrow(exception);
        }
        return result;
    }

    public static String requestWithHost(Context context, String url,
            List<NameValuePair> postParams, boolean useAppHost) throws IOException {
        // With useAppHost the API host group is used. Otherwise the URL's own host is the only
        // entry, yet the request still gets the statistics and auth parameters that
        // postWithExtendData adds.
        if (useAppHost) {
            return postWithApiHosts(context, url, postParams);
        } else {
            Map<String, Integer> domains = new HashMap<String, Integer>();
            // A malformed url throws MalformedURLException, which is an IOException, before
            // anything is sent.
            domains.put(new URL(url).getHost(), MODE_PRIMARY);
            return postWithExtendData(context, url, postParams, domains);
        }
    }

    /**
     * Fetches the content of the specified URI.
      */
    public static String fetchUri(Uri uri, Context context) throws IOException {
        // Offline, it returns "" without a request. Otherwise the URI is fetched once, exactly as
        // given, with no host fallback and no signature.
        if (!CommonUtils.isNetworkAvailable(context)) {
            MyLog.d("没有网络，不进行http连接");
            return "";
        }
        String url;
        String result;
        try {
            url = uri.toString();
            URL urlResource = new URL(url);
            result = NetworkUtils.doHttpGet(context, urlResource, true, getUserAgent(context), "UTF-8", null);
            if (result != null) {
                // callback to record network flow ...
                if (callback != null) {
                    // For example, a 30-character URL and a 1000-byte body give (1000 + 243) /
                    // 1448 = 0 blocks, so 1080 + 0 + 30 + 1000 = 2110.
                    callback.clearTransfersBefore(context, HttpRequestHelper.signSeedInt(url.length(), CommonUtils.getByteLength(result)));
                }
            }
        } catch (IOException ioe) {
            MyLog.error("error to call url:" + uri.toString() + " error:" + ioe.getMessage(), ioe);
            throw sneakyThrow(ioe);
        }

        return result;
    }

    /**
      * 为原请求的host添加上参数，并且添加上host host的getWithParams的设计，是为了能够多域名进行失败重试，有效提供成功率
      *
      * @param uri
      * @param postParams
      */
	public static String getWithParams(Uri uri, List<NameValuePair> postParams) throws IOException {
	    // Uses the application context, then the API host group with auth parameters through
	    // getWithDomainFallback.
	    Context context = AppGlobals.getApplication();
	    return getWithParamsAndContext(uri, postParams, context);
	}

	public static String getWithParamsAndContext(Uri uri, List<NameValuePair> postParams, Context context) throws IOException {
	    return getWithDomainFallback(uri, postParams, context, HostManager.getHostMap(context, HostGroup.API));
	}

	public static String getWithParamsAndHosts(Uri uri, List<NameValuePair> postParams, Context context, HashMap<String, String> headers) throws IOException {
        // No auth entries or signature are added on this path, so the GET does not depend on a
        // logged-in account. Offline, it returns "" at once.
        if (!CommonUtils.isNetworkAvailable(context)) {
            MyLog.d("没有网络，不进行http连接");
            return "";
        }
        Map<String, Integer> hostMap = HostManager.getHostMap(context, HostGroup.API);
        String domain = HostManager.selectLeastLoadedHost(hostMap, null);
        IOException exception = null;
        List<String> errDomains = new ArrayList<String>();
        String url = "";
        String result = null;
        while (!TextUtils.isEmpty(domain)) {
            try {
                url = replaceHost(uri.toString(), domain);
                // With no parameters, the host-swapped URL is fetched with doHttpGetPlain, which
                // is given neither the user agent nor the headers.
                if (postParams == null || postParams.size() == 0) {
                    result = NetworkUtils.doHttpGetPlain(context, new URL(url));
                } else {
                    // Here the parameters are appended after the host swap, the reverse of
                    // getWithDomainFallback. headers may be null, as request passes it.
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    for (NameValuePair nameValuePair : postParams) {
                        uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                    }
                    url = uriBuilder.build().toString();
                    result = NetworkUtils.doHttpGetWithHeaders(context, new URL(url), getUserAgent(context), null, headers);
                }
                if (result != null) {
                    if (callback != null) {
                        callback.clearTransfersBefore(context, HttpRequestHelper.signSeedInt(url.length(), CommonUtils.getByteLength(result)));
                    }
                }
                MyLog.verbose("http get from" + url + " result=" + result);
                if (!BuildSettings.IS_DEBUG) {
                    MyLog.info("http get for url:" + url);
                }
                if (result != null) {
                    // success.
                    exception = null;
                    break;
                }
            } catch (IOException ioe) {
                exception = ioe;
                MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            }
            // Reached on an exception or on a null result. Unlike the POST loops, no message about
            // the failed host is logged here.
            errDomains.add(domain);
            domain = HostManager.selectLeastLoadedHost(hostMap, errDomains);
        }
        HostManager.penalizeHosts(hostMap, errDomains);
        if (exception != null) {
            throw sneakyThrow(exception);
        }
        return result;
	}

    /**
     * 依次尝试各个域名发送带签名参数的GET请求, 失败的域名会被降级, 返回请求结果.
     * @param uri
     * @param postParams
     * @param context
     * @param domains
     */
    public static String getWithDomainFallback(Uri uri, List<NameValuePair> postParams, Context context,
            Map<String, Integer> domains) throws IOException {
        // Offline, it returns "" before the parameter list is touched.
        if (!CommonUtils.isNetworkAvailable(context)) {
            MyLog.d("没有网络，不进行http连接");
            return "";
        }

        String url;
        // Starts as "", so a host map that yields no host returns "" rather than null.
        String result = "";
        // Add extend data for statistics.
        String extendData = NetStatsReporter.buildStatsJson();
        // Statistics are added only to a non-null list. They are added before the auth step, so
        // the signature covers them.
        if (!TextUtils.isEmpty(extendData) && postParams != null) {
            postParams.add(new BasicNameValuePair("extend_20121011_data", extendData));
        }
        // Auth entries are added only when the list is non-empty. If no sid and token can be had,
        // even after ensureLoggedIn, "" is returned and no request is made.
        if (postParams != null && postParams.size() > 0 && !addAuthParams(context, postParams)) {
            return "";
        }
        String domain = HostManager.selectLeastLoadedHost(domains, null);
        IOException exception = null;
        List<String> errDomains = new ArrayList<String>();
        url = uri.toString();
        long startTime = 0;
        boolean isTransferring = false;
        int uid = -1;
        // Transfer state is read once for the original URL, and the same uid is reused for every
        // host.
        if (callback != null) {
            isTransferring = callback.isTransferring(url);
            uid = callback.getTransferState(url);
        }
        while (!TextUtils.isEmpty(domain)) {
            try {
                MyLog.verbose("尝试域名" + domain);
                startTime = System.currentTimeMillis();
                url = replaceHost(uri.toString(), domain);

                long costInMs = 0L;
                if (postParams == null || postParams.size() == 0) {
                    result = NetworkUtils.doHttpGetPlain(context, new URL(url));
                    costInMs = System.currentTimeMillis() - startTime;
                } else {
                    // Built from the original uri and only then host-swapped, so the appended
                    // parameters and signature stay intact on every host.
                    Uri.Builder uriBuilder = uri.buildUpon();
                    for (NameValuePair nameValuePair : postParams) {
                        uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                    }
                    // For a tracked transfer, each attempt records a false result for the host
                    // before the request and the timing after it. A true result is recorded if the
                    // host then fails.
                    if (isTransferring && callback != null) {
                        callback.recordTransferResult(uid, domain, false, context);
                    }
                    url = replaceHost(uriBuilder.build().toString(), domain);
                    result = NetworkUtils.doHttpGet(context, new URL(url), true, getUserAgent(context), "UTF-8", null);
                    costInMs = System.currentTimeMillis() - startTime;
                    if (isTransferring && callback != null) {
                        // Reports the elapsed milliseconds with a fixed 1000L beside them.
                        callback.recordTransferStats(uid, domain, 1000L, costInMs, context);
                    }
                    // A JSON reply with S=Err and R=401 triggers a login, but the reply still
                    // counts as success and is returned as the result.
                    handleResponseError(context, result);
                }
                if (result != null) {
                    // callback to record network flow ...
                    if (callback != null) {
                        callback.clearTransfersBefore(context, HttpRequestHelper.signSeedInt(url.length(), CommonUtils.getByteLength(result)));
                    }
                }
                MyLog.verbose("http get from " + url + " costs = " + costInMs + " result=" + result);
                if (!BuildSettings.IS_DEBUG) {
                    MyLog.info("http get for url:" + url);
                }
                if (result != null) {
                    // success.
                    exception = null;
                    break;
                }
            } catch (IOException ioe) {
                exception = ioe;
                MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            }
            MyLog.verbose("域名" + domain + " 不可用");
            errDomains.add(domain);
            if (isTransferring && callback != null) {
                callback.recordTransferResult(uid, domain, true, context);
            }
            domain = HostManager.selectLeastLoadedHost(domains, errDomains);
        }
        HostManager.penalizeHosts(domains, errDomains);

        if (exception != null) {
            throw sneakyThrow(exception);
        }

        return result;
    }

    public static String replaceHost(String multReq, String host) {
        int startHost = multReq.indexOf("://");
        int hostEnd = multReq.indexOf("/", startHost + 3);
        StringBuilder temp = new StringBuilder();
        temp.append(multReq.substring(0,startHost + 3)).append(host).append(multReq.substring(hostEnd));
        return temp.toString();
    }

    /**
     * 使用APP默认的API域名来发送POST请求, 需要签名.
     * @param params
     * @return
     */
    public static String requestWithAppHost(String url, List<NameValuePair> params) throws IOException {
        // The statistics and auth entries are added to the caller's own list before posting over
        // the API hosts.
        CommonApplication context = AppGlobals.getApplication();
        Map<String, Integer> domains = HostManager.getHostMap(context, HostGroup.API);
        return postWithExtendData(context, url, params, domains);
    }

    /**
     * The url moved to host and signed: its query parameters get the "s" signature that the
     * server checks, as in getWithHostFallback.
     */
    public static String requestWithAppHost(String url, String host) {
        // Only builds a URL; no request is sent. Android's getQueryParameter returns the first
        // value, so a repeated name is signed with its first value only, while "s" is appended
        // after the full original query.
        Uri uri = Uri.parse(replaceHost(url, host));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String name : uri.getQueryParameterNames()) {
            params.add(new BasicNameValuePair(name, uri.getQueryParameter(name)));
        }
        return uri.buildUpon().appendQueryParameter("s", signParams(params)).build().toString();
    }

	/**
	 * Sorts the parameters, appends the sign key and returns the digest
	 * of the encoded query.
	 */
	public static String signParams(List<NameValuePair> params) {
		// Sorts the caller's list in place, so its order stays changed after the call. Names and
		// values are joined raw, with no URL encoding. For example, pairs x=1 and y=2 in that
		// order give "x=1&y=2&" followed by the key.
		Collections.sort(params, new NameValuePairComparator());

		StringBuilder query = new StringBuilder();
		boolean first = true;
		for (final NameValuePair pair : params) {
			if (!first) {
				query.append("&");
			}
			query.append(pair.getName()).append("=").append(pair.getValue());
			first = false;
		}

		// An empty list gives "&" followed by the key. The whole string is Base64-encoded and then
		// hashed with CommonUtils.md5.
		query.append("&").append(SIGN_KEY_HEAD).append(SIGN_KEY_MID).append(SIGN_KEY_TAIL);
		return CommonUtils.md5(new String(Base64Util.encode(CommonUtils
				.toBytes(query.toString()))));
	}

    /**
     * Adds the request time, sorts the parameters, appends the token and
     * returns the digest of the encoded query.
     */
    public static String signParamsWithToken(List<NameValuePair> params, String token) {
        // Add request time to every request to provide uniqueness to the
        // parameters so that every request will have different sign value.
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        // Ensure Ordinal Ordering.
        Collections.sort(params, new NameValuePairOrder());

        // At this point the caller's list has gained a time entry and has been sorted with
        // NameValuePairOrder, a different comparator from the one signParams uses. The query is
        // joined the same way but ends with "&" and the token instead of the built-in key.
        StringBuilder query = new StringBuilder();
        boolean first = true;
        for (final NameValuePair pair : params) {
            if (!first) {
                query.append("&");
            }
            query.append(pair.getName()).append("=").append(pair.getValue());
            first = false;
        }

        query.append("&").append(token);
        String encoded = query.toString();
        // getBytes uses the platform default charset, whereas signParams converts the query with
        // CommonUtils.toBytes.
        byte[] result = encoded.getBytes();
        result = new String(Base64Util.encode(result)).getBytes();
        String md5 = CommonUtils.md5(new String(result));
        return md5;
    }

    /**
     * 普通的公共请求，处理以下返回Err, 401的情况下，自动进行登录处理
     *
     * @param context
     * @param responseXml
     */
	private static void handleResponseError(Context context, String responseXml) {
        // A reply that is not a JSON object, or that lacks S or R, throws a JSONException that is
        // swallowed, so plain or XML replies pass through silently. Only S=Err together with
        // R=401, compared case-insensitively, calls ensureLoggedIn. The reply itself is never
        // changed.
        try {
            if (!TextUtils.isEmpty(responseXml)) {
                JSONObject jsonResponse = new JSONObject(responseXml);
                if (jsonResponse.getString("S").equalsIgnoreCase("Err")
                        && jsonResponse.getString("R").equalsIgnoreCase("401")) {
                    HttpRequestHelper.ensureLoggedIn(context);
                }
            }
        } catch (JSONException jse) {
            // no op
        }
    }

	/**
	 * Replaces the shared callback for all later requests on every thread. Passing null turns off
	 * all callback work.
	 */
	public static void setCallback(TransferCallback callback) {
		HttpRequestHelper.callback = callback;
	}

    /**
     * The same 10-second connect and 15-second read limits that uploadFileOnce sets inline.
     */
    public static void setTimeouts(HttpURLConnection conn) {
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
    }

    /**
     * Uses the API host group rather than DOWNLOAD_FILE, and always starts a fresh file.
     */
    public static boolean downloadFile(Context context, String taskId, String downloadUrl,
            File target, TransferListener listener, boolean isChecked) {
        Map<String, Integer> domains = HostManager.getHostMap(context, HostGroup.API);
        return downloadFileWithHosts(context, taskId, downloadUrl, target, listener,
                isChecked, domains, false /* append */);
    }

    /**
     * A null map means one attempt at url exactly as given. Otherwise each host is tried in turn
     * and only RESULT_FAIL moves on, so a cancel stops the loop just as a success does. With
     * append set, a retry on the next host resumes from whatever the earlier host wrote.
     */
    public static boolean downloadFileWithHosts(Context context, String taskId, String url,
            File target, TransferListener listener, boolean isChecked, Map<String, Integer> domains,
            boolean append) {
        ForwardingTransferListener forwardingProgreLis = null;
        if (listener != null) {
            forwardingProgreLis = new ForwardingTransferListener(listener);
        }
        int resultCode;
        if (domains != null) {
            List<String> errdomains = new ArrayList<String>();
            String domain = HostManager.selectLeastLoadedHost(domains, errdomains);
            // Stays RESULT_FAIL if the map yields no host at all, so false is returned and
            // onComplete is called.
            resultCode = HttpRequestHelper.RESULT_FAIL;
            while (!TextUtils.isEmpty(domain)) {
                String targetUrl = replaceHost(url, domain);
                int[] result = HttpRequestHelper.downloadFileOnce(context, taskId, targetUrl, target, forwardingProgreLis,
                        isChecked, append);
                // Slot 1 holds the result code. Slot 0, the HTTP code, and slot 2, the byte count,
                // are not used here.
                resultCode = result[1];
                if (HttpRequestHelper.RESULT_FAIL == resultCode) {
                    errdomains.add(domain);
                } else {
                    break;
                }
                domain = HostManager.selectLeastLoadedHost(domains, errdomains);
            }
            HostManager.penalizeHosts(domains, errdomains);
        } else {
            int[] result = HttpRequestHelper.downloadFileOnce(context, taskId, url, target, forwardingProgreLis,
                    isChecked, append);
            resultCode = result[1];
        }

        // downloadFileOnce already notifies the forwarding wrapper after each attempt. This final
        // call reaches the caller's own listener once, for the overall outcome.
        if (listener != null) {
            switch (resultCode) {
                case RESULT_CANCEL:
                    listener.onStart2();
                    break;
                case RESULT_FAIL:
                    listener.onComplete();
                    break;
                case RESULT_SUCCESS:
                    listener.onMessage(target.getAbsolutePath());
                    break;
            }
        }

        if (HttpRequestHelper.RESULT_SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean downloadFileWithAppend(Context context, String taskId, String url,
            File target, TransferListener listener, boolean isChecked, boolean append) {
        Map<String, Integer> domains = HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE);
        return downloadFileWithHosts(context, taskId, url, target, listener, isChecked, domains, append);
    }

    public static boolean downloadFileWithStrategy(Context context, String taskId, String url,
            File target, TransferListener listener, boolean isChecked, boolean append,
            FallbackMode fallbackMode) {
        Map<String, Integer> domains = null;

        // Any mode other than USE_FALLBACK, null included, leaves domains null, so only the given
        // URL is tried.
        if (fallbackMode == FallbackMode.USE_FALLBACK){
            domains = HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE);
        }
        return downloadFileWithHosts(context, taskId, url, target, listener, isChecked, domains, append);
    }

    /**
     * The signature is computed before s and token are appended, so it covers the caller's
     * parameters plus the added time entry but not those two. sid is the signing key and token is
     * sent as a parameter. An empty sid or token leaves the list unchanged.
     */
    public static boolean addSignedParams(Context context, String sid, String token, List<NameValuePair> parameters) {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(token)) {
            return false;
        }
        // sign parameters
        String md5 = signParamsWithToken(parameters, sid);
        // URLEncoder.encode without a charset uses the platform default encoding.
        parameters.add(new BasicNameValuePair("s", URLEncoder.encode(md5)));
        parameters.add(new BasicNameValuePair("token", token));
        return true;
    }

    public static boolean addAuthParams(Context context,List<NameValuePair> parameters) {
        // Reads sid and token from the XiaoMiJID instance. If either is missing, it tries
        // ensureLoggedIn and reads both again from that same instance before signing. It returns
        // false with the list untouched when the login fails or either value is still empty.
        XiaoMiJID xmId = XiaoMiJID.getInstance(context);
        String sid = xmId.getSid();
        String token = xmId.getToken();
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(token)) {
            // silent auto login.
            boolean loggedIn = ensureLoggedIn(context);
            if (!loggedIn) {
                return false;
            }
            sid = xmId.getSid();
            token = xmId.getToken();
        }
        return HttpRequestHelper.addSignedParams(context, sid, token, parameters);
    }

    /**
     * Counts the characters, not the encoded bytes, of non-empty names and values, then doubles
     * the sum. For example, ("a","12") and ("bc","") give (1 + 2 + 2) × 2 = 10. Separators are not
     * counted.
     */
    public static int countParamBytes(List<NameValuePair> parameters) {
        int paramLen = 0;
        for (NameValuePair param : parameters) {
            if (!TextUtils.isEmpty(param.getName())) {
                paramLen += param.getName().length();
            }
            if (!TextUtils.isEmpty(param.getValue())) {
                paramLen += param.getValue().length();
            }
        }
        paramLen = 2 * paramLen;
        return paramLen;
    }

    /**
     * Upload the given part of the file to server as multipart form data.
     * @param context
     * @param url
     * @param target
     * @param start
     * @param end
     * @param fileMime
     * @param simpleProgressListener
     * @return
     * @throws IOException
     */
    public static String uploadFileOnce(Context context, String url, File target, long start,
            long end, String fileMime, ProgressListener simpleProgressListener) throws IOException {
        // Sends one multipart POST with a single part, whose field name is fileMime and whose
        // filename is the file's name, holding bytes start to end of the file. It returns the
        // response body lines joined without line breaks. On an IOException it records a failed
        // stat, calls onComplete and rethrows; the finally block always closes the file and the
        // streams.
        String hostName = null;
        long readtotallen = 0;
        StringBuffer resultBuffer = new StringBuffer();

        DataOutputStream outputStream = null;
        BufferedReader reader = null;
        RandomAccessFile fileReader = null;
        String resultStr = null;
        long startConnection = System.currentTimeMillis();

        try {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            URL domainUrl = new URL(url);
            hostName = domainUrl.getHost();
            HttpURLConnection con = null;
            // Behind a proxy, the request goes to NetworkUtils.getProxyUrl and the real host
            // travels in X-Online-Host.
            if (NetworkUtils.shouldUseProxy(context)) {
                String proxyUrl = NetworkUtils.getProxyUrl(domainUrl);
                con = (HttpURLConnection) new URL(proxyUrl).openConnection();
                con.setRequestProperty("X-Online-Host", hostName);
            } else {
                con = (HttpURLConnection) domainUrl.openConnection();
            }
            con.setReadTimeout(15000); // milliseconds
            con.setConnectTimeout(10000); // milliseconds

            // Allow Inputs & Outputs
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // Enable POST method
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty( "Content-Type", "multipart/form-data;boundary=*****");
            con.setRequestProperty("User-Agent", getUserAgent(context));

            // The framing breaks down as 9 bytes for the opening boundary line, 53 for the
            // Content-Disposition line besides the mime and name, 2 for the blank line, 2 after
            // the data and 11 for the closing boundary. The counts hold because writeBytes emits
            // one byte per char.
            int fileSize = (int) (end- start);
            // 77 bytes are taken by the fixed multipart framing.
            int totalLength = 77 + target.getName().length() + fileSize + fileMime.length();
            // Fixed-length streaming sends the body without buffering it, and the connection
            // rejects a body whose size differs from totalLength.
            con.setFixedLengthStreamingMode(totalLength);
            if (simpleProgressListener != null) {
                // to set upload max value here
                simpleProgressListener.onError();
            }
            outputStream = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));
            MyLog.verbose("connected in "
                    + (System.currentTimeMillis() - startConnection));

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileMime + "\";" + "filename=\""
                    + target.getName() + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // Read file
            fileReader = new RandomAccessFile(target, "r");
            // skipBytes takes an int, so start is cast. The loop below then reads at most end -
            // start bytes.
            fileReader.skipBytes((int) start);

            byte[] buffer = new byte[1024];
            long thelen = end - start;
            while(true) {
                 // Each read asks for min(1024, bytes left). For a 2500-byte range that is 1024,
                 // 1024 and 452, after which the count reaches the range and the loop stops
                 // without another read. A zero range asks for 0 bytes, gets 0 and stops at once,
                 // and the end of the file stops it early.
                 int read = fileReader.read(buffer, 0, Math.min(buffer.length, (int) (thelen - readtotallen)));
                 if (read == -1) {
                    break;
                 }
                 outputStream.write(buffer, 0, read);
                 readtotallen+=read;
                 if (simpleProgressListener != null) {
                     simpleProgressListener.onProgress(readtotallen);
                 }
                 boolean equalsus = readtotallen <= thelen;
                 CommonUtils.assertTrue(equalsus);
                 if (readtotallen >= thelen) {
                     break;
                 }
            }
            boolean samelen = readtotallen == thelen;
            CommonUtils.assertTrue(samelen);

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens
                    + lineEnd);
            outputStream.flush();

            // getResponseCode completes the request. An error status makes getInputStream throw,
            // which takes the failure path.
            int responseCode = con.getResponseCode();
            MyLog.verbose("the upload response code " + responseCode);
            reader = new BufferedReader(new InputStreamReader(new TerminatingInputStream(con.getInputStream())));
            String line = "";
            // readLine strips the line breaks, so the returned body has none.
            while ((line = reader.readLine()) != null) {
                resultBuffer.append(line);
            }

            // callback to record network flow ...
            NetStatsReporter.recordStat(1, hostName, totalLength,
                    System.currentTimeMillis() - startConnection, true, -1);
            // Traffic uses the length of the range, not totalLength, as the uploaded size.
            if (callback != null) {
                callback.clearTransfersBefore(context, HttpRequestHelper.signSeedLongWithExtra(url.length(), end - start, CommonUtils.getByteLength(resultBuffer.toString())));
            }

            // onStart marks success. onError was called before the body was written, and
            // onComplete marks a failure.
            if (simpleProgressListener != null) {
                simpleProgressListener.onStart();
            }

            resultStr = resultBuffer.toString();
            return resultStr;
        } catch (IOException ioe) {
            MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            //重新抛出
            NetStatsReporter.recordStat(1, hostName, 0,
                    System.currentTimeMillis() - startConnection, false,
                    classifyNetworkError(ioe));
            if (simpleProgressListener != null) {
                simpleProgressListener.onComplete();
            }
            throw ioe;
        } finally {
            MyLog.verbose("http uploadFile to " + url + " result " + resultBuffer.toString()
                    + " cost " + (System.currentTimeMillis() - startConnection) + " ms");
            if (!BuildSettings.IS_DEBUG) {
                MyLog.info("http upload for url:" + url);
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if(outputStream != null) {
                    outputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                MyLog.logException(e);
            }
        }

    }

	/**
	 * 用APP默认的父域名来发送HTTP请求
	 * @param context
	 * @param currentUrl
	 * @param parameters
	 * @return
	 */
    public static String postWithDefaultHosts(Context context, String currentUrl,
            List<NameValuePair> parameters) throws IOException {
        // Signs with the built-in key through postWithDomainFallback, unlike postWithApiHosts,
        // which signs with the account's sid.
        Map<String, Integer> hostMap = HostManager.getHostMap(context, HostGroup.API);
        return postWithDomainFallback(context, currentUrl, parameters, hostMap);
    }


    public static String postWithExtendData(Context context, String currentUrl,
            List<NameValuePair> parameters, Map<String, Integer> hostMap) throws IOException {
        // Add extend data for statistics.
        String extendData = NetStatsReporter.buildStatsJson();
        // The statistics entry is added before the auth step, so the account signature covers it.
        if (!TextUtils.isEmpty(extendData)) {
            parameters.add(new BasicNameValuePair("extend_20121011_data", extendData));
        }
        // If no auth entries can be had, "" is returned and the list keeps the statistics entry
        // but no signature.
        if( !addAuthParams(context, parameters)) {
            return "";
        }
        return postWithFallbackHosts(context, currentUrl, parameters, hostMap);
    }

    public static String getWithHostFallback(Uri uri, List<NameValuePair> postParams, Context context) throws IOException {
        // Offline, it skips to the end and returns "".
        if (CommonUtils.isNetworkAvailable(context)) {
            IOException exception = null;
            // The signature is computed once before the loop and sorts the caller's list, so the
            // query carries the parameters in sorted order followed by s. A null list skips
            // signing, and an empty list is signed but fetched plainly.
            String md5 = postParams == null ? null : signParams(postParams);
            Map<String, Integer> domains = HostManager.getHostMap(context, HostGroup.API);
            String domain = HostManager.selectLeastLoadedHost(domains, null);
            List<String> errDomains = new ArrayList<String>();
            String url = "";
            String result = "";
            while (!TextUtils.isEmpty(domain)) {
                try {
                    url = replaceHost(uri.toString(), domain);
                    if (postParams == null || postParams.size() == 0) {
                        result = NetworkUtils.doHttpGetPlain(context, new URL(url));
                    } else {
                        // Built from the original uri and then host-swapped, as in
                        // getWithDomainFallback.
                        Uri.Builder uriBuilder = uri.buildUpon();
                        for (NameValuePair nameValuePair : postParams) {
                            uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                        }
                        uriBuilder.appendQueryParameter("s", md5);
                        url = replaceHost(uriBuilder.build().toString(), domain);
                        result = NetworkUtils.doHttpGet(context, new URL(url), true, getUserAgent(context), "UTF-8", null);
                    }
                    if (result != null) {
                        if (callback != null) {
                            callback.clearTransfersBefore(context, HttpRequestHelper.signSeedInt(url.length(), CommonUtils.getByteLength(result)));
                        }
                    }
                    MyLog.verbose("http get from" + url + " result=" + result);
                    if (!BuildSettings.IS_DEBUG) {
                        MyLog.info("http get for url:" + url);
                    }
                    if (result != null) {
                        // success.
                        exception = null;
                        break;
                    }
                } catch (IOException ioe) {
                    exception = ioe;
                    MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
                }
                errDomains.add(domain);
                domain = HostManager.selectLeastLoadedHost(domains, errDomains);
            }
            HostManager.penalizeHosts(domains, errDomains);
            if (exception != null) {
                throw sneakyThrow(exception);
            }
            return result;
        }
        MyLog.d("没有网络，不进行http连接");
        return "";
    }

    /**
     * Posts with the API hosts, adding extend data and auth parameters.
     * @param context
     * @param currentUrl
     * @param parameters
     * @return
     */
    public static String postWithApiHosts(Context context, String currentUrl,
            List<NameValuePair> parameters) throws IOException {
        // Same path as requestWithAppHost(url, params), but with the caller's context.
        Map<String, Integer> hostMap = HostManager.getHostMap(context, HostGroup.API);
        return postWithExtendData(context, currentUrl, parameters, hostMap);
    }

    public static String postWithFallbackHosts(Context context, String currentUrl, List<NameValuePair> parameters,
            Map<String, Integer> hostMap) throws IOException {
        // Unlike the other request methods, being offline throws an IOException here instead of
        // returning "".
        if (!CommonUtils.isNetworkAvailable(context)) {
            MyLog.d("没有网络，不进行http连接");
            throw sneakyThrow(new IOException("doHttpPostV1"));
        }
        String domain = HostManager.selectLeastLoadedHost(hostMap, null);
        IOException exception = null;
        List<String> errDomains = new ArrayList<String>();
        String url = "";
        String result = null;
        while (!TextUtils.isEmpty(domain)) {
            MyLog.verbose("尝试域名" + domain);
            try {
                long before = System.currentTimeMillis();
                url = replaceHost(currentUrl, domain);
                String userAgent = getUserAgent(context);
                result = NetworkUtils.doHttpPost(context, url,
                        parameters, null, userAgent, null);
                // A 401 JSON reply triggers a login but is still returned as the result. The
                // request is not repeated with the new credentials.
                handleResponseError(context, result);
                if (result != null) {
                    // callback to record network flow ...
                    int paramLen = countParamBytes(parameters);
                    if (callback != null) {
                        callback.clearTransfersBefore(context, HttpRequestHelper.signSeedIntWithExtra(url.length(), paramLen, CommonUtils.getByteLength(result)));
                    }
                }

                MyLog.verbose("http post to " + url + " params=" +  parameters +
                        " " + (System.currentTimeMillis() - before) +
                        " result=" + result);
                if (!BuildSettings.IS_DEBUG) {
                    MyLog.info("http post for url:" + url);
                }
                if (result != null) {
                    // success.
                    exception = null;
                    break;
                }
            } catch (IOException ioe) {
                exception = ioe;
                MyLog.error("error to call url:" + url + " error:" + ioe.getMessage(), ioe);
            }

            MyLog.verbose("域名" + domain + " 不可用");
            // Reached on an exception or a null result. The next pick passes the list as it has
            // grown.
            errDomains.add(domain);
            domain = HostManager.selectLeastLoadedHost(hostMap,
                    errDomains);
        }
        HostManager.penalizeHosts(hostMap, errDomains);
        if (exception != null) {
            throw sneakyThrow(exception);
        }
        return result;
    }

    /**
     * Downloads the url once into the target file.
     *
     * @return the response code, the result code and the downloaded size
     */
    public static int[] downloadFileOnce(Context context, String taskId, String downloadUrl,
            File target, TransferListener listener, boolean isChecked, boolean append) {
        // skip downloading when storage or network is unavailable.
        if (CommonUtils.isSdCardUnavailable() || !CommonUtils.isNetworkAvailable(context)) {
            // With storage or network missing, it calls onComplete and returns {0, RESULT_FAIL, 0}
            // without connecting and without recording stats.
            if (listener != null) {
                listener.onComplete();
            }
            return new int[] {0, HttpRequestHelper.RESULT_FAIL, 0};
        }

        InputStream in = null;
        FileOutputStream out = null;
        long startConnection = System.currentTimeMillis();
        long preSize = 0;
        int bytesRead;
        boolean cancel = false;
        boolean success = false;
        String domain = null;
        int resCode = 0;
        try {
            URL domainUrl = new URL(downloadUrl);
            domain = domainUrl.getHost();
            // setFollowRedirects is static and applies to every later HttpURLConnection in the
            // process. downloadFileFromUrl sets it to false for its probe, and this call turns it
            // back on before the download.
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection con = null;
            if (NetworkUtils.shouldUseProxy(context)) {
                String proxyUrl = NetworkUtils.getProxyUrl(domainUrl);
                con = (HttpURLConnection) new URL(proxyUrl).openConnection();
                con.setRequestProperty("X-Online-Host", domain);
            } else {
                con = (HttpURLConnection) domainUrl.openConnection();
            }

            con.setRequestProperty("User-Agent", getUserAgent(context));
            con.setRequestProperty("Connection", "Keep-Alive");

            // Already downloaded part of the file.
            long length = target.length();
            // Resuming asks for the bytes after the existing length. For example, a 4096-byte
            // partial file sends Range: bytes=4096-, and preSize starts at 4096, so progress and
            // the returned size count the whole file.
            if (append && length != 0) {
                con.setRequestProperty("Range", String.format("bytes=%d-", length));
                preSize = length;
                MyLog.verbose("Range:" + String.format("bytes=%d-", length));
            }

            HttpRequestHelper.setTimeouts(con);
            con.connect();

            resCode = con.getResponseCode();
            MyLog.verbose("the response code is " + resCode + ", connected in "
                    + (System.currentTimeMillis() - startConnection));

            // This early return skips the final listener call, but the finally block still runs
            // and records traffic.
            if ( resCode == -1) {
                return new int[] {-1, HttpRequestHelper.RESULT_FAIL, 0};
            }
            // A reply other than 206 means the Range was not honoured. The partial file is deleted
            // and the body is written from the start.
            if (append && length > 0 && resCode != 206) {
                MyLog.info("expected response code is 206 while actual code is " + resCode
                        + " give up append");
                append = false;
                length = 0;
                preSize = 0;
                if (target.exists() && target.isFile()) {
                    target.delete();
                }
            }
            int countticks = 0;
            if (append) {
                // When appending, the total is the existing length plus the content length of the
                // rest, for example 4096 + 6000 = 10096. getContentLength returns -1 when the
                // length is unknown, which lowers the total by one.
                countticks = (int) length + con.getContentLength();
            } else {
                countticks = con.getContentLength();
            }
            if (listener != null) {
                listener.onProgress(length, countticks);
            }

            in = new TerminatingInputStream(con.getInputStream());
            byte[] buffer = new byte[10240];
            // With append false the stream truncates any existing file, so a fresh download never
            // mixes with old bytes.
            out = new FileOutputStream(target, append);
            while ((bytesRead = in.read(buffer)) != -1) {
                // With isChecked and a callback set, callback.isCompleted(taskId) is asked after
                // each read. A false answer drops the chunk just read and marks the download as
                // cancelled.
                if(isChecked && callback != null && !callback.isCompleted(taskId)) {
                    cancel = true;
                    break;
                }
                out.write(buffer, 0, bytesRead);
                preSize = preSize + bytesRead;
                MyLog.verbose("downloaded." + bytesRead + ", total " + preSize + ", content bytes" + countticks);
                if (listener != null) {
                    listener.onProgress(preSize, countticks);
                }
            }
            MyLog.verbose("count:" + bytesRead);
            // A cancelled download records no stats, yet success is still set. The cancel flag
            // takes precedence when the result code is chosen.
            if (!cancel) {
                NetStatsReporter.recordStat(0, domain, preSize,
                        System.currentTimeMillis() - startConnection, true, -1);
            }
            success = true;
        } catch (IOException ioe) {
            MyLog.error("error to call url:" + downloadUrl + " error:" + ioe.getMessage(), ioe);
            NetStatsReporter.recordStat(0, domain, 0,
                    System.currentTimeMillis() - startConnection, false,
                    classifyNetworkError(ioe));
        } finally {
            if (callback != null) {
                // Runs on every outcome, including the -1 return and failures. preSize counts any
                // resumed bytes.
                callback.clearTransfersBefore(context, HttpRequestHelper.signSeedLong(downloadUrl.length(), preSize));
            }
            MyLog.verbose("http downloadFile to " + downloadUrl + " cost "
                    + (System.currentTimeMillis() - startConnection) + "ms, total size = "
                    + target.length());
            if (!BuildSettings.IS_DEBUG) {
                MyLog.info("http download for url:" + downloadUrl);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MyLog.logException(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.logException(e);
                    // the file may be incomplete when it could not be closed
                    success = false;
                }
            }
        }

        if (listener != null) {
            if (cancel){
                // 提示取消
                listener.onStart2();
            } else if (success){
                // 提示更新UI
                listener.onMessage(target.getAbsolutePath());
            } else {
                // 提示下载错误.
                listener.onComplete();
            }
        }

        // For example, a cancel after 8192 bytes on a 200 reply gives {200, RESULT_CANCEL, 8192}.
        // preSize is cast to int, so the low 32 bits of the byte count are returned.
        return new int[] {resCode, cancel ? RESULT_CANCEL : success ? RESULT_SUCCESS : RESULT_FAIL,
                (int) preSize};
    }

    public static boolean downloadFileFromUrl(Context context, String taskId, String url,
            File target, TransferListener listener, boolean isChecked, boolean append) {
        // Probes url once with redirects off and, on a 3xx reply with a Location header, downloads
        // from that location instead; only one hop is followed. An I/O error or an empty Location
        // returns false without any listener call.
        try {
            URL downloadUrl = new URL(url);
            // Static and process-wide. downloadFileOnce switches it back to true.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = null;
            if (NetworkUtils.shouldUseProxy(context)) {
                String downloadUrlExternal = NetworkUtils.getProxyUrl(downloadUrl);
                con = (HttpURLConnection) new URL(downloadUrlExternal).openConnection();
                con.setRequestProperty("X-Online-Host", downloadUrl.getHost());
            } else {
                con = (HttpURLConnection) downloadUrl.openConnection();
            }
            setTimeouts(con);
            int responseCode = con.getResponseCode();
            MyLog.verbose("response code " + responseCode + ", " + downloadUrl);
            // follow a redirect once by hand
            if (responseCode >= 300 && responseCode < 400) {
                String newUrl = con.getHeaderField("location");
                if (TextUtils.isEmpty(newUrl)) {
                    return false;
                } else {
                    url = newUrl;
                }
            }
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException ioe) {
            // no op.
            return false;
        }

        // The chosen URL has its host swapped for each DOWNLOAD_FILE host, so a redirect's target
        // host is replaced as well.
        Map<String, Integer> domains = HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE);
        return downloadFileWithHosts(context, taskId, url, target, listener, isChecked, domains, append);
    }


    public static boolean ensureLoggedIn(Context context) {
        // Returns true without logging in when the callback reports pending transfers.
        if (callback != null && callback.hasPendingTransfers(context)) {
            return true;
        }
        // Needs the stored password. A successful login saves the session, sets the server time
        // offset from session.timeDiff, clears transfers and resets XiaoMiJID.
        XiaoMiJID xmId = XiaoMiJID.getInstance(context);
        String password = xmId.getPassword();
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        Bundle bundle = new Bundle();
        XMAccountHelper accountHelper = new XMAccountHelper(context);
        LoginSession session = accountHelper.login(xmId.getUserId(), password, bundle);
        XMAccountManager accountManager = new XMAccountManager(context);
        if (session != null) {
            accountManager.saveSession(session);
            CommonApplication.setServerOffset(context, session.timeDiff);
            if (callback != null) {
                callback.clearTransfers(context);
            }
            XiaoMiJID.reset();
            return true;
        }
        // Only a login error of "400" clears the stored credentials and resumes transfers. Any
        // other failure returns false and keeps them, so a later call can retry.
        if ("400".equals(bundle.getString("error"))) {
            accountManager.clearCredentials();
            if (callback != null) {
                callback.resumeTransfers(context);
            }
            XiaoMiJID.reset();
            return false;
        }
        return false;
    }

    /**
     * The forms that callers use with lists of any NameValuePair type: each copies the
     * parameters and hands on to the request above that does the work.
     */
    private static List<NameValuePair> toPairs(List<? extends NameValuePair> params) {
        // The copy keeps the callers' lists free of the time, s, token and statistics entries that
        // the methods above add. A null list stays null.
        return params == null ? null : new ArrayList<NameValuePair>(params);
    }

    // signed GET over the API hosts
    public static String doGet(Uri uri, List<? extends NameValuePair> params, Context context) throws IOException {
        // signParams sorts only the copy, so the caller's order is kept.
        return getWithHostFallback(uri, toPairs(params), context);
    }

    // GET over the API hosts with the account's auth parameters
    public static String secureGet(Uri uri, List<? extends NameValuePair> params, Context context) throws IOException {
        // Goes through getWithDomainFallback, so a non-empty list may trigger a silent login.
        return getWithParamsAndContext(uri, toPairs(params), context);
    }

    public static String httpGet(Uri uri, List<? extends NameValuePair> params, Context context) throws IOException {
        // Same path as secureGet.
        return getWithParamsAndContext(uri, toPairs(params), context);
    }

    // unsigned GET over the API hosts: the update check asks it from the log-in screen too
    public static String request(Uri uri, List<? extends NameValuePair> params, Context context) throws IOException {
        // No extra headers are passed, and no signature or auth entries are added.
        return getWithParamsAndHosts(uri, toPairs(params), context, null);
    }

    // unsigned GET of the url as it is
    public static String simpleGet(Uri uri, Context context) throws IOException {
        return fetchUri(uri, context);
    }

    // signed POST over the API hosts
    public static String doPost(Context context, String url, List<? extends NameValuePair> params) throws IOException {
        // Signed with the built-in key and a time entry; the signature goes in the URL and the
        // parameters in the body.
        return postWithDefaultHosts(context, url, toPairs(params));
    }

    // POST over the API hosts with the account's auth parameters
    public static String securePost(Context context, String url, List<? extends NameValuePair> params) throws IOException {
        return postWithApiHosts(context, url, toPairs(params));
    }

    public static String httpPost(Context context, String url, List<? extends NameValuePair> params) throws IOException {
        return postWithApiHosts(context, url, toPairs(params));
    }

    public static String postRequest(Context context, String url, List<? extends NameValuePair> params) throws IOException {
        return postWithApiHosts(context, url, toPairs(params));
    }

    public static String postForString(Context context, String url, List<? extends NameValuePair> params) throws IOException {
        return postWithApiHosts(context, url, toPairs(params));
    }

    // plain POST to the url as it is
    public static String simplePost(Context context, String url, List<? extends NameValuePair> params)
            throws IOException {
        return postSigned(context, url, toPairs(params));
    }

    // POST of an API path over the API hosts, signed with the account, as the invite tasks send it
    public static String doHttpPost(Context context, String url, List<? extends NameValuePair> params)
            throws IOException {
        return postWithApiHosts(context, url, toPairs(params));
    }

    public static String sendRequest(Context context, String url, List<NameValuePair> params,
            boolean useAppHost) throws IOException {
        // No copy is made here, so a request without useAppHost adds the statistics and auth
        // entries to the caller's own list.
        return requestWithHost(context, url, params, useAppHost);
    }

    public static int estimateTraffic(int urlLength, int responseSize) {
        // For example, 30 and 1000 give 2110, as traced in fetchUri.
        return signSeedInt(urlLength, responseSize);
    }

    public static String getSign(List<? extends NameValuePair> params) {
        // Sorting happens on the copy, so the caller's order is left as it was.
        return signParams(toPairs(params));
    }

    /**
     * signParamsWithToken for the callers' list: the request time that it adds for the
     * signature goes into params too, as it is sent with them.
     */
    public static String getSignWithKey(List<BasicNameValuePair> params, String key) {
        // The copy is signed and gains the time entry. Each pair not already in params, compared
        // by name and value, is then appended, so the caller's list gains the time entry at its
        // end, in its original order. The cast holds because the copied pairs and the added time
        // pair are BasicNameValuePair instances.
        List<NameValuePair> pairs = toPairs(params);
        String sign = signParamsWithToken(pairs, key);
        for (NameValuePair pair : pairs) {
            if (!params.contains(pair)) {
                params.add((BasicNameValuePair) pair);
            }
        }
        return sign;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown without
        // wrapping. The declared RuntimeException return lets callers write throw sneakyThrow(e)
        // as a closing statement.
        throw (T) thrown;
    }

}
