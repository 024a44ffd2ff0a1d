/*
 * Hosts a full-screen web view for open apps: the launching intent supplies a URL to GET or POST,
 * or inline HTML, and later intents with neither extra fire a JavaScript event on the loaded page
 * instead. While the page starts, a loading view shows a title with animated dots and tips rotated
 * by a timer; the page ends it by requesting a close_animation URI, or closes the screen with
 * close_webview. isRunning tells other code whether an instance is alive, and onDestroy reports
 * cancel or error before tearing everything down.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class OpenAppWebView extends Activity {

	public static final String EXTRA_APP_ID = "ext_appid"; 
	
	final public static String EXTRA_SHARE_URL = "share_url";

	final public static String EXTRA_KEY_TYPE = "key_type";

	final public static String EXTRA_POST_PARAMS = "key_post_params";

	final public static String EXTRA_IS_URL = "key_is_url";

	final public static String EXTRA_DATA = "key_data";

	final public static String EXTRA_JS_CALLBACK_PARAMS = "key_js_callback_params";

	final public static int TYPE_URL = 1;

	final public static int TYPE_POST = 2;

	final public static String MIME_HTML = "text/html";

	final public static String MIME_PLAIN = "text/plain";

	private String shareUrl;

	private int type;

	private String postParams;

	private String data;

	private boolean isUrl = true;

	/**
	 * Static, so it reflects the last created or destroyed instance rather than a count.
	 */
	public static boolean isRunning = false;

	WebView webView;

	View loadingView; // loading view

	/**
	 * When set, onDestroy leaves loadingTimer running.
	 */
	boolean keepTimer = false;

	Context context;

	// miworld loading
	TextView loadingTitle;
	TextView tipsView;
	LoadingDotsThread loadingThread;
	String[] tips;
	Timer loadingTimer;
	long startTime;
	String appId;
	private Handler handler = new WebViewMessageHandler(this);

	/**
	 * Encodes each name and value with URLEncoder's default charset and joins pairs with "&",
	 * dropping the trailing one: a=1 and b="x y" give "a=1&b=x+y". Null or empty input gives null,
	 * not an empty string.
	 */
	public static String buildQueryString(List<NameValuePair> params) {
		if (params == null || params.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			String key = p.getName();
			String val = p.getValue();
			sb.append(URLEncoder.encode(key)).append("=")
					.append(URLEncoder.encode(val)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	void showLoadingText(int showTextType, String text) {
		// Passes the text through the handler as a message whose what is the display type, so the
		// update runs on the handler's thread rather than the caller's.
		Message msg = handler.obtainMessage();
		Bundle bun = new Bundle();
		bun.putString("showText", text);
		msg.what = showTextType;
		msg.setData(bun);
		handler.sendMessage(msg);
	}

	/**
	 * A link of the page names its app in the id parameter; statistics and browser links use it from
	 * then on.
	 */
	void onClickSms(String appId) {
		this.appId = appId;
	}

	private void processIntent(Intent intent, boolean firstUrlLoad) {
		if (intent == null)
			return;

		if (intent.hasExtra(EXTRA_APP_ID)) {
			appId = intent.getStringExtra(EXTRA_APP_ID);
		}

		String url = intent.getStringExtra(EXTRA_SHARE_URL);
		String __data = intent.getStringExtra(EXTRA_DATA);

		// An intent carrying a URL or inline data starts a new load and becomes the activity's
		// intent; one with neither is treated as an event for the page already loaded.
		if (url != null || __data != null) {
			setIntent(intent);
			isUrl = intent.getBooleanExtra(EXTRA_IS_URL, true);
			if (isUrl) {
				shareUrl = intent.getStringExtra(EXTRA_SHARE_URL);
				// Any type other than TYPE_URL is sent as a POST with the raw parameter string as
				// the body.
				type = intent.getIntExtra(EXTRA_KEY_TYPE, TYPE_URL);
				if (type == TYPE_URL) {

					webView.loadUrl(shareUrl);

				} else {
					postParams = intent.getStringExtra(EXTRA_POST_PARAMS);
					webView.postUrl(shareUrl, postParams.getBytes());
				}

			} else {

				data = intent.getStringExtra(EXTRA_DATA);
				webView.loadDataWithBaseURL(null, data, MIME_HTML, "utf-8",
						null);

			}
		} else {
			// Fire event
			String[] params = intent
					.getStringArrayExtra(EXTRA_JS_CALLBACK_PARAMS);

			if (params == null || params.length == 0) {
				MyLog.warn("OpenAppWebView.processIntent 传入参数 为空!!!重大问题!");
				return;
			}

			StringBuilder sb = new StringBuilder();

			// Each argument is JSON-quoted so quotes and backslashes survive in the script:
			// ["a","b"] becomes M.clientInstance.fire("a","b").
			for (String s : params) {
				sb.append(JSONObject.quote(s)).append(",");
			}

			sb.deleteCharAt(sb.length() - 1);
			
			MyLog.info("fire = javascript:M.clientInstance.fire("
					+ sb.toString() + ")");
			webView.loadUrl("javascript:M.clientInstance.fire(" + sb.toString()
					+ ")");

		}
	}

	private void fireStartEvent(String json) {
		// The JSON is passed as one quoted string argument after the "start" event name.
		String js = "javascript:M.clientInstance.fire(\"start\", "
				+ JSONObject.quote(json) + ")";
		webView.loadUrl(js);
	}

	public void initWebView() {
		webView = new WebView(this);

		FrameLayout container = (FrameLayout) findViewById(R.id.mi_world_container);
		// Index 0 places the web view beneath the container's other children, which a FrameLayout
		// draws on top.
		container.addView(webView, 0);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setClipToPadding(false);

		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new JsAlertConfirmClient(this));

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAppCachePath(
				"/data/data/com.xiaomi.channel/cache");
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new SchemeHandlingOpenAppWebViewClient(this));
	}

	public void handleUri(Context context, android.net.Uri uri) {
		String className = null;
		className = uri.getLastPathSegment();
		// Only the last path segment matters, compared ignoring case; any other segment is
		// ignored.
		if ("close_webview".equalsIgnoreCase(className)) {
			finish();
		} else if ("close_animation".equalsIgnoreCase(className)) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void openInBrowser(Uri uri) {
		Uri.Builder builder = uri.buildUpon();
		// The current appId, set by the intent or by onClickSms, is appended as the appID query
		// parameter before the URI is handed to any activity that can view it.
		builder.appendQueryParameter("appID", appId);
		Intent i = new Intent(Intent.ACTION_VIEW, builder.build());
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and finishes the activity only when none is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		isRunning = true;
		context = this;

		if (!getIntent().hasExtra(EXTRA_SHARE_URL)) {
			finish();
		}

		setContentView(R.layout.open_app_web_share);

		loadingView = findViewById(R.id.mi_world_main_loading);
		loadingTitle = (TextView) findViewById(R.id.miworld_loading_title);

		tipsView = (TextView) findViewById(R.id.miworld_tips);
		tips = getResources().getStringArray(R.array.micloud_tips);
		final String CLOUD_TEXT = getString(R.string.micloud_title);
		loadingTimer = new Timer();
		// RandomJsTask runs at once and then every 5000 ms on the timer's own thread until the
		// timer is cancelled in onDestroy.
		loadingTimer.schedule(new RandomJsTask(this), 0, 5000);

		loadingThread = new LoadingDotsThread(this, CLOUD_TEXT);
		loadingThread.running = true;
		loadingThread.start();
		// The web view must exist before processIntent, which loads into it.
		initWebView();

		startTime = System.currentTimeMillis();
		processIntent(getIntent(), true);
	}

	@Override
	public void onDestroy() {
		// The bridge is notified before super.onDestroy and before the web view is destroyed.
		OpenAppBridge.sendCancelOrError(this);
		super.onDestroy();
		isRunning = false;
		FrameLayout container = (FrameLayout) findViewById(R.id.mi_world_container);
		if (webView != null)
			webView.destroy();
		container.removeAllViews();

		if (loadingThread != null) {
			// Clearing running is the only stop signal the dots thread gets here; the thread is
			// not joined.
			loadingThread.running = false;
			loadingThread = null;
		}

		if (keepTimer == false) {
			loadingTimer.cancel();

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
