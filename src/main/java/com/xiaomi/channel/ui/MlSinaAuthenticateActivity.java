/*
 * Opens a web view for Sina Weibo authentication. It titles the screen, enables JavaScript, clears
 * stored cookies, installs SinaAuthWebViewClient and then starts SinaAuthUrlTask, handing both
 * helpers this activity. webView, apiUrl and authContext are protected fields, and onCreate does
 * not assign authContext.
 */
package com.xiaomi.channel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel_mface.R;

import java.util.Map;

public class MlSinaAuthenticateActivity extends Activity {

    public static final String EXTRA_BIND_TYPE = "extra_bind_type";

    public static final int BIND_TYPE_ONE = 2;
    public static final int BIND_TYPE_TWO = 3;
    public static final int BIND_TYPE_THREE = 4;

    public static final int sCommonFlags = CommonApplication.nextId();

    protected WebView webView = null;
    /**
     * The endpoint is chosen per instance from BuildSettings.IS_TEST_SERVER when the field is
     * initialized.
     */
    protected String apiUrl = BuildSettings.IS_TEST_SERVER ? "http://preview.api.example/sts"
            : "http://api.example/sts";
    protected Map<String, String> authContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml_sina_authenticate_activity);
        TitleBarCommon titleBar = (TitleBarCommon) findViewById(R.id.title_bar);
        titleBar.setNameTextResource(R.string.sns_sina_weibo);
        titleBar.setNameTextColor(getResources().getColorStateList(R.color.class_B));

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        // On older Android versions CookieSyncManager.createInstance must run before CookieManager
        // is used. removeAllCookie then clears every cookie in the app's WebView store, so no
        // earlier login session reaches this page.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // The client is installed before the task starts, so it is already in place for whatever
        // the web view loads afterwards.
        webView.setWebViewClient(new SinaAuthWebViewClient(MlSinaAuthenticateActivity.this));
        new SinaAuthUrlTask(MlSinaAuthenticateActivity.this).execute();
    }
}
