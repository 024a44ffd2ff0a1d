/*
 * onCreate reads the bind type, titles the screen, loads the key, secret and provider through
 * loadOAuthConfig, and prepares the web view. It then starts either RenrenOAuthTask or
 * OAuthFlowTask, and both are given the activity. The fields are package-visible for those tasks,
 * so loadOAuthConfig and the view lookups must finish before a task starts.
 */
package com.xiaomi.channel.common.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.CommonUtils;

import org.scribe.builder.api.Api;
import org.scribe.builder.api.RenrenApi;
import org.scribe.builder.api.SinaWeiboApi20;

/**
 * Runs the OAuth flow of one SNS (extra "extra_bind_type": Sina Weibo or Renren) in a web view,
 * then binds the granted token to the account. The result is RESULT_OK once the binding
 * succeeded.
 */
public class SnsOAuthAndBindActivity extends Activity {
    public static final String EXTRA_BIND_TYPE = "extra_bind_type";

    /**
     * The OAuth callback; the web view clients stop at it and take the code from it.
     */
    static final String CALLBACK_URL = "http://www.messenger.example";

    /**
     * Stays empty when the extra is missing. That selects SinaWeiboApi20 and OAuthFlowTask.
     */
    String bindType = "";
    String apiKey = "";
    String apiSecret = "";
    String callbackUrl = CALLBACK_URL;
    Class<? extends Api> provider = null;

    WebView webView;
    View loadingView;

    /**
     * Picks the provider for the bind type; key and secret come from the application, as for
     * SinaAuthenticateActivity.
     */
    protected void loadOAuthConfig() {
        CommonApplication application = (CommonApplication) getApplicationContext();
        apiKey = application.getServerUrl();
        apiSecret = application.getOptionalToken();
        // The comparison ignores case, and every other value, empty included, falls to
        // SinaWeiboApi20.
        if (SnsUtils.TYPE_RENREN.equalsIgnoreCase(bindType)) {
            provider = RenrenApi.class;
        } else {
            provider = SinaWeiboApi20.class;
        }
        // Both values must be non-empty; otherwise the assertion throws an AssertionFailedError
        // and onCreate stops here.
        CommonUtils.assertTrue(!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(apiSecret));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.sns_oauth_and_bind_activity);

        String type = getIntent().getStringExtra(EXTRA_BIND_TYPE);
        if (type != null) {
            bindType = type;
        }
        TitleBarCommon titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
        // A type missing from titleIds leaves the layout's default title.
        Integer titleId = SnsUtils.titleIds.get(bindType);
        if (titleId != null) {
            titleBar.setNameText(String.format(getString(ResourceIds.sns_settings_title), getString(titleId)));
        }

        loadOAuthConfig();
        loadingView = findViewById(IdRes.loading_view);
        webView = (WebView) findViewById(IdRes.web_view);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A binding must not reuse the login of an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // The loading view is shown before a task is started.
        loadingView.setVisibility(View.VISIBLE);

        // This is the same case-insensitive test as in loadOAuthConfig, so the provider and the
        // task always agree.
        if (SnsUtils.TYPE_RENREN.equalsIgnoreCase(bindType)) {
            new RenrenOAuthTask(this).execute();
        } else {
            new OAuthFlowTask(this).execute();
        }
    }
}
