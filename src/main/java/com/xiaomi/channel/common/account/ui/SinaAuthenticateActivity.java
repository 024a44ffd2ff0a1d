/*
 * Runs an OAuth sign-in inside a WebView using the scribe library's SinaWeiboApi20 API class.
 * onCreate sets the title, loads the OAuth configuration from the CommonApplication, enables
 * JavaScript, clears all cookies and shows the progress bar. It then hands the WebView to a
 * SinaOAuthTask. Because the configuration fields and loadOAuthConfig are protected, a subclass
 * can override them.
 */
package com.xiaomi.channel.common.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.CommonUtils;

import org.scribe.builder.api.Api;
import org.scribe.builder.api.SinaWeiboApi20;

public class SinaAuthenticateActivity extends Activity {

    public static final int requestCode = CommonApplication.nextId();
    public static final int RESULT_OK_CODE = 2;
    public static final int RESULT_CANCEL_CODE = 3;
    public static final int RESULT_ERROR_CODE = 4;
    public static final String EXTRA_BIND_TYPE = "extra_bind_type";

    ProgressBar progressBar;

    protected String appKey = "";
    protected Class<? extends Api> apiClass = null;
    protected String consumerKey = "";
    protected String consumerSecret = "";
    protected String callbackUrl = "";

    protected void loadOAuthConfig() {
        // The application context must be a CommonApplication, or this cast throws
        // ClassCastException.
        CommonApplication application = (CommonApplication)getApplicationContext();
        appKey = application.getThirdPartyType();
        callbackUrl = "http://callback.example";
        apiClass = SinaWeiboApi20.class;
        consumerKey = application.getServerUrl();
        consumerSecret = application.getOptionalToken();
        // Only consumerKey and consumerSecret are checked, together in one condition; appKey and
        // callbackUrl go unchecked.
        CommonUtils.assertTrue(!TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sina_authenticate_activity);
        TitleBarCommon titlebar = (TitleBarCommon) findViewById(IdRes.title_bar);
        titlebar.setNameTextResource(ResourceIds.sina_authenticate_title);
        titlebar.setNameTextColor(getResources().getColorStateList(IdResources.title_text_color));

        loadOAuthConfig();
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        WebView webView = (WebView) findViewById(IdRes.web_view);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookie clears the whole WebView cookie store, not just one site's cookies,
        // before the OAuth task starts loading pages.
        cookieManager.removeAllCookie();
        progressBar.setVisibility(View.VISIBLE);

        SinaOAuthTask task = new SinaOAuthTask(this, webView);
        task.execute();
    }
}
