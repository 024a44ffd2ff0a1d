/*
 * Gives the web view a client and a chrome client of its own, both built with the activity, and
 * wires the three buttons straight to the web view's history. It then loads the url from the
 * intent. refreshControls is package-visible and takes the WebView as a parameter, so code holding
 * the activity can update the buttons as pages change. The back key walks the page history before
 * it leaves the activity.
 */
package com.xiaomi.channel.common.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.controls.TitleBarCommon;

/**
 * Shows an SNS profile page (extra "url") in a web view, titled with the user's name (extra
 * "screenName"), with back, forward and reload buttons.
 */
public class SnsProfileWebViewActivity extends Activity {
    View progressView;
    View contentView;
    WebView pageView;
    View backButton;
    View forwardButton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.sns_profile_web_view);

        String screenName = getIntent().getStringExtra("screenName");
        TitleBarCommon titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
        // A missing or empty name leaves the layout's title.
        if (!TextUtils.isEmpty(screenName)) {
            titleBar.setNameText(screenName);
        }
        progressView = findViewById(IdRes.progress_view);
        contentView = findViewById(IdRes.content_view);
        pageView = (WebView) findViewById(IdRes.web_view);
        backButton = findViewById(IdRes.back_button);
        forwardButton = findViewById(IdRes.forward_button);

        pageView.getSettings().setJavaScriptEnabled(true);
        pageView.setWebViewClient(new SnsProfileViewClient(this));
        pageView.setWebChromeClient(new SnsProfileChromeClient(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.goForward();
            }
        });
        findViewById(IdRes.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.reload();
            }
        });
        // This runs before loadUrl, while the history is empty, so both buttons start disabled.
        refreshControls(pageView);
        pageView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Back and forward are enabled only while the page history allows them.
     */
    void refreshControls(WebView view) {
        backButton.setEnabled(view.canGoBack());
        forwardButton.setEnabled(view.canGoForward());
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one. The activity closes only when the
        // history is empty.
        if (pageView.canGoBack()) {
            pageView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
