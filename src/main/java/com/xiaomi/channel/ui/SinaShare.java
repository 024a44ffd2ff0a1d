/*
 * Formats the web share address that ShareClickListener opens when none of this service's packages
 * is installed.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

final class SinaShare extends ShareClickListener
	{
		static final String SINA_SHARE_URL_FORMAT = "http://v.t.sina.com.cn/share/share.php?title=%s&url=%s";

		SinaShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String appName, String link, String shareBody)
		{
			// The encoded body fills title and url is left empty, so appName and link go unused.
			return String.format("http://v.t.sina.com.cn/share/share.php?title=%s&url=%s", new Object[] { Uri.encode(shareBody), "" });
		}
	}
