/*
 * Page client for the rules WebView that shows the activity's progress bar when a page starts
 * loading and hides it when loading finishes or fails. Each callback, URL overrides included, also
 * calls activity.setupWebView on activity.webView, so that setup is applied again at every page
 * event.
 */
package com.xiaomi.channel.mili;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RulesWebViewClient extends WebViewClient {
  final GetMiliRulesActivity activity;

  RulesWebViewClient(GetMiliRulesActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.progressBar.setVisibility(View.GONE);
    super.onPageFinished(view, url);
    activity.setupWebView(activity.webView);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    activity.progressBar.setVisibility(View.VISIBLE);
    super.onPageStarted(view, url, favicon);
    activity.setupWebView(activity.webView);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    activity.progressBar.setVisibility(View.GONE);
    super.onReceivedError(view, errorCode, description, failingUrl);
    activity.setupWebView(activity.webView);
  }

  /**
   * The URL is loaded in this same WebView, and returning false also keeps the navigation here
   * instead of handing it to another app.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    activity.setupWebView(activity.webView);
    return false;
  }
}
