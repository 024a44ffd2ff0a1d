/*
 * Chrome client for the profile web view that keeps a reference to its activity and overrides no
 * callbacks.
 */
package com.xiaomi.channel.common.sns;

import android.webkit.WebChromeClient;

class SnsProfileChromeClient extends WebChromeClient {
	final SnsProfileWebViewActivity activity;

	SnsProfileChromeClient(SnsProfileWebViewActivity activity) {
		super();
		this.activity = activity;
	}
}
