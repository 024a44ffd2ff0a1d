/*
 * Shows a rules page in a full-screen WebView, loading the URL passed as the "url" intent extra.
 * onCreate attaches the chrome and view clients, configures the WebView, finds the progress bar
 * and loads the page. The back key steps back through WebView history before leaving the activity,
 * and onDestroy destroys the WebView.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.xiaomi.channel_mface.R;

public class GetMiliRulesActivity extends Activity {

	ProgressBar progressBar;
	WebView webView;

	/**
	 * Works on the webView field, so it must run after onCreate assigns it. JavaScript stays off,
	 * and wide viewport with overview mode fits the page to the screen width.
	 */
	final void setupWebView(WebView webViewX) {
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mili_rules_webview);

		webView = (WebView) findViewById(R.id.mili_rules_show);
		webView.setWebChromeClient(new RulesChromeClient(this));
		webView.setWebViewClient(new RulesWebViewClient(this));
		setupWebView(webView);
		progressBar = (ProgressBar) findViewById(R.id.mili_loading_image);
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		webView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back is consumed only while the WebView has history; otherwise the default handling
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
