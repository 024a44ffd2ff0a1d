/*
 * Screen that shows a web page or an HTML string in a WebView set up for JavaScript, zoom and wide
 * viewports. Everything is decided once in onCreate from the launching intent: by default it loads
 * the share URL with GET, with any other type it posts the parameter string to that URL, and when
 * the is-URL extra is false it renders the data extra as HTML.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

public class WebShareActivity extends Activity {
    private WebView webView;
    private String url;
    private boolean isUrl = true;

    public static final String EXTRA_SHARE_URL = "share_url";
    public static final String EXTRA_TYPE = "key_type";
    public static final String EXTRA_POST_PARAMS = "key_post_params";
    public static final String EXTRA_IS_URL = "key_is_url";
    public static final String EXTRA_DATA = "key_data";

    public static final int TYPE_LOAD_URL = 1;
    public static final int TYPE_POST_URL = 2;

    private int type;
    private String postParams;
    private String data;
    public static final String MIME_TYPE_HTML = "text/html";
    ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webShareActivity);
        pb = (ProgressBar) findViewById(IdRes.progressBar);
        // The progress bar starts hidden; the web view client and download listener receive this
        // activity.
        pb.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(IdRes.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ShareWebViewClient(this));
        webView.setDownloadListener(new ShareDownloadListener(this));
        Intent i = getIntent();
        isUrl = i.getBooleanExtra(EXTRA_IS_URL, true);
        if (isUrl) {
            url = i.getStringExtra(EXTRA_SHARE_URL);
            type = i.getIntExtra(EXTRA_TYPE, TYPE_LOAD_URL);
            // Any type other than TYPE_LOAD_URL takes the POST path, which needs the post-params
            // extra, encoded with the platform default charset.
            if (type == TYPE_LOAD_URL) {
                webView.loadUrl(url);
            } else {
                postParams = i.getStringExtra(EXTRA_POST_PARAMS);
                webView.postUrl(url, postParams.getBytes());
            }
        } else {
            data = i.getStringExtra(EXTRA_DATA);
            // Renders the data extra as HTML decoded as UTF-8, with no base URL and no history
            // URL.
            webView.loadDataWithBaseURL(null, data, MIME_TYPE_HTML, "utf-8", null);
        }
    }


}
