/*
 * Wraps a web view with a progress bar and an error panel, switching among them so exactly one is
 * visible. onFinishInflate finds the three children and configures the web view, so it must run
 * before any show method, setWebViewSize or loadHtml. Sizes arrive in dp and are bounded by the
 * item size from OpenAppUtils.
 */
package com.xiaomi.channel.openApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

public class OpenAppItemWebViewLayout extends LinearLayout {
	private WebView webView;
	private Context context;
	private ProgressBar loadingProgress;
	public LinearLayout loadErrorView;

	public void showError() {
		webView.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);
		loadErrorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts dp to pixels with the display metrics; a width that is non-positive or wider than
	 * itemWidth becomes itemWidth, while a height is replaced only when non-positive. For example,
	 * 200 dp at density 2 is 400 px, which becomes 300 if itemWidth is 300.
	 */
	public void setWebViewSize(int width, int height) {
		int wWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, width, AppGlobals.displayMetrics);
		int wHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, AppGlobals.displayMetrics);
		int defaultWidth = OpenAppUtils.itemWidth;
		int defaultHeight = OpenAppUtils.itemHeight;
		ViewGroup.LayoutParams iv = webView.getLayoutParams();
		if (wWidth > defaultWidth || wWidth <= 0) {
			wWidth = defaultWidth;
		}
		if (wHeight <= 0) {
			wHeight = defaultHeight;
		}
		iv.width = wWidth;
		iv.height = wHeight;
		webView.setLayoutParams(iv);
	}

	public void loadHtml(String html) {
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public OpenAppItemWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void showLoading() {
		webView.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadErrorView.setVisibility(View.INVISIBLE);
	}

	public void showWebView() {
		webView.setVisibility(View.VISIBLE);
		// The ready state uses GONE so the hidden views take no space, whereas loading and error
		// use INVISIBLE and keep their layout.
		loadingProgress.setVisibility(View.GONE);
		loadErrorView.setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		webView = (WebView) findViewById(R.id.share_webview);
		loadingProgress = (ProgressBar) findViewById(R.id.web_loading_progress);
		loadErrorView = (LinearLayout) findViewById(R.id.default_app_load_error);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OpenAppWebViewClient(this));
		webView.setWebChromeClient(new OpenAppWebChromeClient(this));

		webView.getSettings().setDomStorageEnabled(true);
		// DOM storage and an 8 MiB application cache are enabled for pages loaded here.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAppCachePath(
				"/data/data/com.xiaomi.channel/cache");
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		webView.setOnTouchListener(l);
	}

}
