/*
 * Shows the URL from the launching intent's data in a full-screen WebView created in code. Wide
 * viewport and overview mode make pages zoom out to fit the screen width.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setContentView(webView);
        // Read after setContentView, which gives the view its layout params; before that call,
        // getLayoutParams returns null.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        String link = getIntent().getDataString();
        webView.loadUrl(link);
    }
}
