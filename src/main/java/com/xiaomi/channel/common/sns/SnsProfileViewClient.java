/*
 * Web view client that swaps the activity's progress and content views around page loads and
 * refreshes the activity's controls after each event. Starting a load shows the progress view;
 * finishing or an error shows the content again.
 */
package com.xiaomi.channel.common.sns;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SnsProfileViewClient extends WebViewClient {
	final SnsProfileWebViewActivity activity;

	SnsProfileViewClient(SnsProfileWebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.activity.progressView.setVisibility(View.GONE);
		this.activity.contentView.setVisibility(View.VISIBLE);

		super.onPageFinished(view, url);
		this.activity.refreshControls(this.activity.pageView);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.activity.progressView.setVisibility(View.VISIBLE);
		this.activity.contentView.setVisibility(View.GONE);

		super.onPageStarted(view, url, favicon);
		this.activity.refreshControls(this.activity.pageView);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.activity.progressView.setVisibility(View.GONE);
		this.activity.contentView.setVisibility(View.VISIBLE);

		super.onReceivedError(view, errorCode, description, failingUrl);
		this.activity.refreshControls(this.activity.pageView);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads every link in the same web view; returning true tells WebView the app has handled
		// the URL itself.
		view.loadUrl(url);
		this.activity.refreshControls(this.activity.pageView);

		return true;
	}
}
