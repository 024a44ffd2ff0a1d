/*
 * Formats the web share address that ShareClickListener opens when none of this service's packages
 * is installed.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

final class TencentShare extends ShareClickListener
	{
		static final String TENCENT_SHARE_URL_FORMAT = "http://v.t.qq.com/share/share.php?title=%s&url=%s";

		TencentShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String appName, String link, String shareBody)
		{
			// title carries the encoded body and url stays empty, so appName and link go unused.
			return String.format("http://v.t.qq.com/share/share.php?title=%s&url=%s", new Object[] { Uri.encode(shareBody), "" });
		}
	}
