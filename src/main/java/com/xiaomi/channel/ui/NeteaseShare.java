/*
 * Formats the web share address that ShareClickListener opens when none of this service's packages
 * is installed.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

final class NeteaseShare extends ShareClickListener
	{
		static final String NETEASE_SHARE_URL_FORMAT = "http://t.163.com/article/user/checkLogin.do?link=%s&source=%s&info=%s";

		NeteaseShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String subject, String url, String body)
		{
			// link is left empty, source carries the encoded subject and info the encoded body, so
			// the url argument goes unused.
			return String.format("http://t.163.com/article/user/checkLogin.do?link=%s&source=%s&info=%s", new Object[] { "", Uri.encode(subject), Uri.encode(body) });
		}
	}
