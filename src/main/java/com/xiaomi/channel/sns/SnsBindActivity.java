/*
 * Shows a full-screen WebView in which the user links a third-party account to the signed-in
 * Xiaomi account. onCreate reads the bind type, sets the title and starts PassTokenLoginTask. When
 * login succeeds, the task calls loadBindPage, which builds a signed clientVerify URL whose
 * callback points at the bind-authorization page, clears cookies and loads the URL. bindType, set
 * in setTitleForBindType, decides the app id and display parameter in that callback, so it must be
 * read before loadBindPage runs. The public start method opens SnsBindLoadingActivity, which then
 * launches this screen for a result.
 */
package com.xiaomi.channel.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.sns.SnsBinder;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CloudCoder;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 弹出webview以便用户绑定第三方账号
 */
public class SnsBindActivity extends Activity {
  public static final String EXTRA_BIND_TYPE = "extra_bind_type";

  private WebView webView = null;
  /**
   * Package-visible, like loadingView, so PassTokenLoginTask can switch which of the two is shown.
   */
  ViewGroup webContainer = null;
  View loadingView = null;
  private TitleBarCommon titleBar = null;
  private String bindType = "";

  /**
   * Creates the query string from a Map.
   *
   * @param parameters
   *          the map of parameters
   * @return the query string
   */
  private static String buildQueryString(final Map<String, String> parameters) {
    // sort the parameters
    final Map<String, String> sortedParams = new TreeMap<String, String>(parameters);
    // The TreeMap orders keys alphabetically, so {ts=5, nonce=7, sid=passport} joins to
    // "nonce=7&sid=passport&ts=5". Values go in as given, so callers must URL-encode them first.
    final List<String> encodedParams = new ArrayList<String>();
    for (final Map.Entry<String, String> entry : sortedParams.entrySet()) {
      encodedParams.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
    }
    return StringUtils.join(encodedParams, '&');
  }

  private void setTitleForBindType() {
    bindType = getIntent().getStringExtra(EXTRA_BIND_TYPE);
    // Sina and Renren types match ignoring case. The FB and OPEN_QQ branches instead test whether
    // the literal ends with bindType, which is case-sensitive. An unmatched type trips the
    // assertion and finishes the activity.
    if ("SINA_WEIBO".equalsIgnoreCase(bindType)
        || "SINA_WEIBO_MIBA".equalsIgnoreCase(bindType)) {
      titleBar.setNameTextResource(R.string.sns_sina_weibo);
    } else if ("RE".equalsIgnoreCase(bindType)) {
      titleBar.setNameTextResource(R.string.sns_renren);
    } else if ("FB".endsWith(bindType)) {
      titleBar.setNameTextResource(R.string.sns_facebook);
    } else if ("OPEN_QQ".endsWith(bindType)) {
      titleBar.setNameTextResource(R.string.sns_qq);
    } else {
      CommonUtils.assertTrue(false);
      finish();
    }
  }

  /**
   * 启动绑定流程以便与用户绑定第三方账号
   *
   * @param context
   *          触发该Activity启动的上下文
   * @param bindType
   *          SINA_WEIBO, SINA_WEIBO_MIBA, RE, FB, OPEN_QQ 中的一种
   */
  public static void start(Context context, String bindType) {
    // The loading activity is started here, and it launches SnsBindActivity itself. From an
    // Activity, SnsBinder.REQUEST_CODE is used so the caller receives the loading activity's
    // result.
    Intent intent = new Intent(context, SnsBindLoadingActivity.class);
    intent.putExtra(EXTRA_BIND_TYPE, bindType);
    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(intent, SnsBinder.REQUEST_CODE);
    } else {
      context.startActivity(intent);
    }
  }

  final void loadBindPage(String xiaomiUid, String passToken, String security) {

    // Reverses PassTokenLoginTask.onPreExecute, replacing the loading view with the web view.
    loadingView.setVisibility(View.GONE);
    webContainer.setVisibility(View.VISIBLE);

    // The callback carries the app id and display parameters for the current bindType. Both pages
    // are at the API host that the host settings pick.
    String apiHost = HostManager.selectLeastLoadedHost(HostManager.getHostMap(this, HostGroup.API), null);
    // With bindType "SINA_WEIBO" and uid "123", the callback is the auth URL on apiHost followed
    // by "?userId=123&sid=miliao&appid=", the server URL and "&display=mobile".
    String callback = HttpRequestHelper.replaceHost(NetworkEndpoints.snsBindAuthUrl, apiHost) + "?userId=" + xiaomiUid
        + "&sid=miliao&appid=" + getAppId() + getDisplayParam();
    String basePath = HttpRequestHelper.replaceHost(NetworkEndpoints.clientVerifyUrl, apiHost);

    int nonce = Math.abs(new SecureRandom().nextInt());
    Map<String, String> requestPairs = new HashMap<String, String>();
    requestPairs.put("userId", xiaomiUid);
    requestPairs.put("passToken", passToken);
    requestPairs.put("callback", callback);
    requestPairs.put("userLogin", "true");
    requestPairs.put("sid", "passport");
    requestPairs.put("ts",
        String.valueOf(System.currentTimeMillis() - CommonApplication.serverOffset));
    requestPairs.put("nonce", String.valueOf(nonce));

    // The signature covers the raw callback and passToken together with the other pairs and is
    // keyed with the security value. Only afterwards are those two values replaced by URL-encoded
    // copies and the signature added, so the query carries encoded text that was signed unencoded.
    String cloudSignature = CloudCoder.generateSignature("GET", "/pass/clientVerify",
        requestPairs, security);
    String encodedSignature = URLEncoder.encode(cloudSignature);

    requestPairs.put("callback", URLEncoder.encode(callback));
    requestPairs.put("passToken", URLEncoder.encode(passToken));
    requestPairs.put("signature", encodedSignature);

    String url = basePath + "?" + buildQueryString(requestPairs);

    // 清除Cookie
    CookieManager cm = CookieManager.getInstance();
    // Every cookie in the WebView store is removed before loading, so no earlier web session
    // carries over to the bind page.
    cm.removeAllCookie();
    webView.loadUrl(url);

  }

  /**
   * Only the Sina types add a display parameter; every other type, known or not, gets an empty
   * string.
   */
  private String getDisplayParam() {
    String display = "";
    if ("SINA_WEIBO".equalsIgnoreCase(bindType)
        || "SINA_WEIBO_MIBA".equalsIgnoreCase(bindType)) {
      display = "&display=mobile";
    } else if ("RE".equalsIgnoreCase(bindType)) {

    } else if ("FB".endsWith(bindType)) {

    } else if ("OPEN_QQ".endsWith(bindType)) {
      display = "";
    }
    return display;
  }

  /**
   * Sina and Renren use the application's server URL as the app id, while Facebook and QQ use
   * fixed strings. Any other type throws IllegalStateException, which would surface inside
   * loadBindPage.
   */
  private String getAppId() {
    String appId = "";
    if ("SINA_WEIBO".equalsIgnoreCase(bindType)
        || "SINA_WEIBO_MIBA".equalsIgnoreCase(bindType) || "RE".equalsIgnoreCase(bindType)) {
      appId = ((CommonApplication)this.getApplicationContext()).getServerUrl();
    } else if ("FB".equalsIgnoreCase(bindType)) {
      appId = "YOUR_FACEBOOK_APP_ID";
    } else if ("OPEN_QQ".equalsIgnoreCase(bindType)) {
      appId = "YOUR_QQ_APP_ID";
    } else {
      throw new IllegalStateException("SnsType not supported yet.");
    }
    return appId;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Resizes the window to the display's full width and height, anchors it at the top, then moves
    // focus to the web view so its page receives key input.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);

    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.gravity = Gravity.TOP;
    lp.width = dm.widthPixels;
    lp.height = dm.heightPixels;
    getWindow().setAttributes(lp);

    webView.setFocusable(true);
    webView.requestFocus();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.sns_bind_activity);
    // The loading view starts hidden; PassTokenLoginTask.onPreExecute shows it when login begins.
    findViewById(R.id.oauth_loading).setVisibility(View.GONE);
    titleBar = (TitleBarCommon)findViewById(R.id.title_bar);
    loadingView = findViewById(R.id.oauth_loading);
    webContainer = (ViewGroup)findViewById(R.id.webview_container);

    webView = new WebView(this);
    webContainer.addView(webView);
    webView.setVisibility(View.VISIBLE);
    WebSettings ws = webView.getSettings();
    ws.setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
    // browser.
    webView.setWebViewClient(new WebViewClient());
    setTitleForBindType();

    XiaoMiAccount xiaoMiAccount = XiaoMiAccount.getInstance();
    String xiaomiUid = xiaoMiAccount.getUserId();
    String passToken = xiaoMiAccount.getPassToken();
    String authToken = xiaoMiAccount.getServiceToken();

    AsyncTaskUtils
        .executeTask(new PassTokenLoginTask(this, authToken, xiaomiUid, passToken), new Void[] {});

  }
}
